/*
 * Drives the time, other and clock settings screens against an online test camera. Each test
 * checks that a screen asks for current values, replies as the camera, then changes controls and
 * checks the JSON built from the screen's state. Result replies pick the toast or close the
 * screen, and in the clock screen a successful set starts a fresh read.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static settings.Cams.reply;
import static settings.Cams.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import activity.ClockSettingActivity;
import activity.OtherSettingActivity;
import activity.TimeSettingActivity;

import bean.CameraBean;

import com.google.gson.JsonObject;
import com.selmelin.MrCam.R;

import java.util.TimeZone;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import camera.Camera;
import utils.PushUtils;
import utils.SPUtils;

public class TimeOtherAndClockSettingsTest extends CameraTest {

    /** The camera's clock and zone show; phone time syncs; zone, NTP server and daylight saving are sent. */
    @Test
    public void timeSettingsAreReadSyncedAndChanged() {
        Camera camera = addOnlineCamera();
        TimeSettingActivity time = start(TimeSettingActivity.class, R.string.timeSetting);
        assertNotNull(sent(24578));
        // tz is the negated UTC offset in seconds: -28800 shows now eight hours later than UTC, as
        // 06:13:20.
        reply(camera, 24578, "{\"now\":1700000000,\"tz\":-28800,\"ntp_enable\":1,\"ntp_svr\":\"cn.ntp.org.cn\",\"dst_enable\":0}");
        assertEquals("2023-11-15 06:13:20", text(time, R.id.textView_timeSetting1));
        assertEquals(time.getString(R.string.timeSettingText28), text(time, R.id.textView_timeSetting2));

        click(time, R.id.button_timeSetting);
        JsonObject sync = sent(24595);
        // The sync uses the same sign convention (the phone's raw offset negated, in seconds) and
        // the phone clock within 5 s, while the NTP server stays the camera's.
        assertEquals(-TimeZone.getDefault().getRawOffset() / 1000, sync.get("tz").getAsInt());
        assertEquals(System.currentTimeMillis() / 1000, sync.get("now").getAsLong(), 5);
        assertEquals("cn.ntp.org.cn", sync.get("ntp_svr").getAsString());

        click(time, R.id.id_linearLayout_timeSetting1);
        // Item 12 is the zone with tz 0, as the saved request shows, so the shown time loses the
        // eight hours added before.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(12);
        assertEquals("2023-11-14 22:13:20", text(time, R.id.textView_timeSetting1));
        click(time, R.id.id_linearLayout_timeSetting2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Both checkboxes flip their flags, ntp_enable 1 to 0 and dst_enable 0 to 1, and with NTP
        // off the server row is hidden.
        click(time, R.id.checkbox_timeSetting2);
        click(time, R.id.checkbox_timeSetting);
        assertEquals(View.GONE, time.findViewById(R.id.id_linearLayout_timeSetting2).getVisibility());
        click(time, R.id.header_right_button);
        JsonObject saved = sent(24595);
        saved.remove("now");
        // With daylight saving on, the request also carries dst_time 3600.
        assertEquals("{\"tz\":0,\"ntp_enable\":0,\"ntp_svr\":\"us.ntp.org.cn\",\"dst_enable\":1,\"dst_time\":3600}",
                saved.toString());
        reply(camera, 24595, "{\"result\":0}");
        assertTrue(time.isFinishing());
    }

    /** Voice mute, buzzer and push switches send to the camera; push keeps its state in the database. */
    @Test
    public void otherSettingsSwitchVoiceBuzzerAndPush() {
        // Storing a token before the camera is added makes the add send it, so push starts out on.
        SPUtils.getSPUtil(RuntimeEnvironment.getApplication()).putString("Push_Token", "token-1");
        Camera camera = addOnlineCamera();
        // the first add sends the stored token from the login thread
        waitFor(() -> camera.getCamBean().isOpenPush());
        OtherSettingActivity other = start(OtherSettingActivity.class, R.string.otherSetting);
        assertNotNull(sent(24775));
        assertNotNull(sent(24809));
        CheckBox mute = other.findViewById(R.id.checkBox_otherSetting3);
        CheckBox buzzer = other.findViewById(R.id.checkBox_otherSetting2);
        CheckBox push = other.findViewById(R.id.checkBox_otherSetting1);
        reply(camera, 24775, "{\"language\":0}");
        reply(camera, 24809, "{\"buzzer\":1}");
        assertTrue(mute.isChecked() && buzzer.isChecked() && push.isChecked());
        assertEquals(View.VISIBLE, other.findViewById(R.id.id_linearLayout_otherSetting4).getVisibility());

        mute.performClick();
        // Clicking mute sends language 2, and result 0 in the reply gives the success toast.
        assertEquals("{\"language\":2}", sent(24774).toString());
        reply(camera, 24774, "{\"result\":0}");
        assertEquals(other.getString(R.string.setUpSuccessfully), ShadowToast.getTextOfLatestToast());
        buzzer.performClick();
        assertEquals("{\"buzzer\":0}", sent(24810).toString());
        reply(camera, 24810, "{\"result\":1}");
        assertEquals(other.getString(R.string.setUpFailed), ShadowToast.getTextOfLatestToast());

        push.performClick();
        // Turning push off sends 24851 with the token alone and clears the flag in the database
        // before any reply.
        assertEquals("{\"token\":\"token-1\"}", sent(24851).toString());
        assertFalse(LitePal.findAll(CameraBean.class).get(0).isOpenPush());
        push.performClick();
        // Turning it back on sends 24850 with the token and PushUtils.PUSH_KEY and sets the stored
        // flag again.
        assertEquals("token-1", sent(24850).get("token").getAsString());
        assertEquals(PushUtils.PUSH_KEY, sent(24850).get("apiKey").getAsString());
        assertTrue(LitePal.findAll(CameraBean.class).get(0).isOpenPush());
    }

    /**
     * Three alarms, indexed 0 to 2, each with hour, minute and switch; only alarm 0 is on.
     */
    private static final String CLOCK = "{\"nz_weekend\":0,\"time_style\":0,\"time_format\":0,\"nz_show\":1,"
            + "\"nz_hour0\":7,\"nz_minute0\":5,\"nz_switch0\":1,\"nz_hour1\":12,\"nz_minute1\":0,\"nz_switch1\":0,"
            + "\"nz_hour2\":21,\"nz_minute2\":30,\"nz_switch2\":0,\"ntp_svr\":\"cn.ntp.org.cn\"}";

    /** A clock camera's settings show; format, weekend and an alarm time are sent; each reply rereads them. */
    @Test
    public void clockSettingsAreReadAndSent() {
        Camera camera = addOnlineCamera();
        // cameratype 13 is given in reply to 0x6003 (24579) before the clock screen opens.
        reply(camera, 0x6003, "{\"cameratype\":13}");
        ClockSettingActivity clock = start(ClockSettingActivity.class, 0);
        assertNotNull(sent(24578));
        reply(camera, 24578, CLOCK);
        assertEquals(clock.getString(R.string.clockText2), text(clock, R.id.textView_clockSetting1));
        assertEquals("YY.MM.DD", text(clock, R.id.textView_clockSetting2));
        assertEquals("07:05", text(clock, R.id.textView_clockSetting5_1));
        assertEquals("21:30", text(clock, R.id.textView_clockSetting7_1));
        assertFalse(((CheckBox) clock.findViewById(R.id.checkbox_clockSetting7)).isChecked());

        click(clock, R.id.checkbox_clockSetting1);
        // Each set request has mode 1 and the display fields; the checkbox moves time_format from
        // 0 to 1.
        assertEquals("{\"mode\":1,\"nz_weekend\":0,\"time_style\":0,\"time_format\":1,\"nz_show\":1}",
                sent(24595).toString());
        click(clock, R.id.id_linearLayout_clockSetting1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The weekend choice, item 1, sends nz_weekend 1 and keeps the time_format already
        // changed, so requests are built from the screen's current state.
        assertEquals("{\"mode\":1,\"nz_weekend\":1,\"time_style\":0,\"time_format\":1,\"nz_show\":1}",
                sent(24595).toString());

        click(clock, R.id.id_linearLayout_clockSetting7);
        Dialog popup = ShadowDialog.getLatestDialog();
        TimePicker picker = popup.findViewById(R.id.timePicker_clock);
        assertEquals(21, (int) picker.getHour());
        picker.setHour(6);
        picker.setMinute(45);
        popup.findViewById(R.id.button_determine_clock_select).performClick();
        // The alarm request names index 2 (the row that opened at hour 21), the picked time, and
        // switches the alarm on.
        assertEquals("{\"mode\":1,\"index\":2,\"nz_hour\":6,\"nz_minute\":45,\"nz_switch\":1}", sent(24595).toString());

        // Clearing the log means the read asserted next is one made after the reply.
        ShadowLog.clear();
        reply(camera, 24595, "{\"result\":0}");
        assertNotNull(sent(24578));
        // The reread reply moves alarm 2 to 6:45 and switches it on, and the row text and checkbox
        // follow.
        reply(camera, 24578, CLOCK.replace("21,\"nz_minute2\":30,\"nz_switch2\":0", "6,\"nz_minute2\":45,\"nz_switch2\":1"));
        assertEquals("06:45", text(clock, R.id.textView_clockSetting7_1));
        assertTrue(((CheckBox) clock.findViewById(R.id.checkbox_clockSetting7)).isChecked());
    }
}
