/*
 * Walks from the settings menu through AlarmSettingActivity to MailSettingActivity, and through
 * TfCardSettingActivity to TimingSettingActivity, by tapping list rows with opens(), then feeds
 * each screen the camera's reply and checks the JSON it saves. sent() returns the last logged body
 * of a command, so each save is compared as one whole object and a later save replaces the earlier
 * one in the check. Save results arrive through reply(): result 0 toasts success and finishes the
 * screen, result 1 toasts failure and keeps it open.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static settings.Cams.reply;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

import activity.AlarmSettingActivity;
import activity.DeviceSettingActivity;
import activity.MailSettingActivity;
import activity.TfCardSettingActivity;
import activity.TimingSettingActivity;

import com.selmelin.MrCam.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import camera.Camera;

public class MailAndScheduleTest extends CameraTest {

    /** Settings -> alarm -> mail settings, read into the form, edited, saved (24592), login cleared; a failed save stays. */
    @Test
    public void alarmSettingsOpenMailSettingsWhichAreReadAndSaved() {
        Camera camera = addOnlineCamera();
        // Row 4 of the settings menu opens alarm settings, whose row 0 opens mail; start() passes
        // title 0.
        MailSettingActivity mail = opens(opens(start(DeviceSettingActivity.class, 0), R.id.recycler_device_setting, 4,
                AlarmSettingActivity.class), R.id.recycler_alarm_setting, 0, MailSettingActivity.class);
        assertEquals(mail.getString(R.string.alarmSettingMail), text(mail, R.id.header_title));
        assertNotNull(sent(24578));
        reply(camera, 24578, "{\"mail_sender\":\"cam@example.com\",\"mail_svr\":\"smtp.example.com\",\"mail_port\":465,"
                + "\"mailssl\":1,\"mail_user\":\"\",\"mail_pwd\":\"\",\"mail_receiver1\":\"me@example.com\","
                + "\"mail_receiver2\":\"\",\"mail_receiver3\":\"\",\"mail_receiver4\":\"\",\"ntp_svr\":\"cn.ntp.org.cn\"}");
        // mailssl 1 shows as SSL, and an empty mail_user keeps the login fields hidden.
        assertEquals("SSL", text(mail, R.id.editText_mailSetting4));
        assertEquals(View.GONE, mail.findViewById(R.id.id_linearLayout_mailSetting_user).getVisibility());

        // Checking the box shows user and password; the saved body sends smtpport as a string and
        // ssl as the shown text.
        click(mail, R.id.checkBox_mailSetting);
        assertEquals(View.VISIBLE, mail.findViewById(R.id.id_linearLayout_mailSetting_user).getVisibility());
        ((EditText) mail.findViewById(R.id.editText_mailSetting5)).setText("smtpuser");
        ((EditText) mail.findViewById(R.id.editText_mailSetting6)).setText("secret");
        click(mail, R.id.button_mailSetting);
        assertEquals("{\"sender\":\"cam@example.com\",\"svr\":\"smtp.example.com\",\"smtpport\":\"465\",\"ssl\":\"SSL\","
                + "\"user\":\"smtpuser\",\"pwd\":\"secret\",\"receiver1\":\"me@example.com\",\"receiver2\":\"\","
                + "\"receiver3\":\"\",\"receiver4\":\"\"}", sent(24592).toString());
        // Unchecking empties user and pwd in the next save even though the fields still hold text.
        click(mail, R.id.checkBox_mailSetting);
        click(mail, R.id.button_mailSetting);
        assertTrue(sent(24592).toString().contains("\"user\":\"\",\"pwd\":\"\""));

        // Result 1 leaves the screen open so the user can retry; result 0 closes it.
        reply(camera, 24592, "{\"result\":1}");
        assertEquals(mail.getString(R.string.setUpFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(mail.isFinishing());
        reply(camera, 24592, "{\"result\":0}");
        assertEquals(mail.getString(R.string.setUpSuccessfully), ShadowToast.getTextOfLatestToast());
        assertTrue(mail.isFinishing());
    }

    /** Settings -> TF card -> schedule: the week is read (taps wait for it), times picked, end before start refused, saved. */
    @Test
    public void tfCardSettingsOpenScheduleWhichIsReadEditedAndSaved() {
        Camera camera = addOnlineCamera();
        TimingSettingActivity timing = opens(opens(start(DeviceSettingActivity.class, 0), R.id.recycler_device_setting,
                5, TfCardSettingActivity.class), R.id.recycler_alarm_setting, 0, TimingSettingActivity.class);
        // The schedule screen asks 24839 for the week as it opens.
        assertNotNull(sent(24839));
        // Taps before the reply has filled the week change nothing.
        click(timing, R.id.id_constraintLayout_timing0);
        // Both the row and its checkbox are tapped before the reply, yet Sunday still shows the
        // reply's 00:00 - 00:00 afterwards.
        click(timing, R.id.checkbox_timing0);
        // A one-period day from start hour, end hour and end minute; allDay is 00:00 to 23:59.
        String day = "[{\"starthour\":%d,\"startmin\":0,\"endhour\":%d,\"endmin\":%d}]";
        String allDay = String.format(day, 0, 23, 59);
        // Thursday starts at a time the picker does not open on, so an early store would show.
        Calendar now = Calendar.getInstance();
        // Start sits 12 h and 30 min from now, wrapped: at 14:45 it is 02:15.
        int startH = (now.get(Calendar.HOUR_OF_DAY) + 12) % 24, startM = (now.get(Calendar.MINUTE) + 30) % 60;
        String thursday = "[{\"starthour\":" + startH + ",\"startmin\":" + startM + ",\"endhour\":23,\"endmin\":58}]";
        reply(camera, 24839, "{\"sun\":" + String.format(day, 0, 0, 0) + ",\"mon\":" + String.format(day, 8, 18, 0)
                + ",\"tue\":" + allDay + ",\"wed\":" + allDay + ",\"thr\":" + thursday + ",\"fri\":" + allDay
                + ",\"sat\":" + allDay + "}");
        assertEquals("00:00 - 00:00", text(timing, R.id.textView_timing0));
        assertEquals("08:00 - 18:00", text(timing, R.id.textView_timing1));

        // Row 4 is Thursday; only the end is edited, to minute 59, so the start from the reply and
        // the end hour 23 must survive as 23:59.
        click(timing, R.id.id_constraintLayout_timing4);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.radiobutton_timing2).performClick();
        ((TimePicker) popup.findViewById(R.id.timePicker_timing)).setMinute(59);
        popup.findViewById(R.id.button_determine_time_select).performClick();
        assertEquals(String.format("%02d:%02d - 23:59", startH, startM), text(timing, R.id.textView_timing4));

        // An end before the start is shown as entered, but saving is refused with a toast and no
        // 24840.
        pickTimes(timing, 8, 30, 7, 0);
        assertEquals("08:30 - 07:00", text(timing, R.id.textView_timing1));
        click(timing, R.id.header_right_button);
        assertEquals(timing.getString(R.string.timingSettingText1) + " " + timing.getString(R.string.timingSettingText9),
                ShadowToast.getTextOfLatestToast());
        assertNull(sent(24840));

        // A valid Monday, then checking day 0 sets Sunday to the whole day, 00:00 - 23:59.
        pickTimes(timing, 8, 30, 20, 15);
        click(timing, R.id.checkbox_timing0);
        assertEquals("00:00 - 23:59", text(timing, R.id.textView_timing0));
        click(timing, R.id.header_right_button);
        // Each day and period is flattened into keys wday[d]time[0]...; Sunday is wday[0], Monday
        // wday[1], through wday[6] ending 23:59.
        String saved = sent(24840).toString();
        assertTrue(saved, saved.startsWith("{\"wday[0]time[0]starthour\":0,\"wday[0]time[0]startmin\":0,"
                + "\"wday[0]time[0]endhour\":23,\"wday[0]time[0]endmin\":59,\"wday[1]time[0]starthour\":8,"
                + "\"wday[1]time[0]startmin\":30,\"wday[1]time[0]endhour\":20,\"wday[1]time[0]endmin\":15,"));
        assertTrue(saved, saved.endsWith("\"wday[6]time[0]endhour\":23,\"wday[6]time[0]endmin\":59}"));

        reply(camera, 24840, "{\"result\":0}");
        assertEquals(timing.getString(R.string.setUpSuccessfully), ShadowToast.getTextOfLatestToast());
        assertTrue(timing.isFinishing());
    }

    /** Taps Monday, sets start then end in the time popup and confirms. */
    private static void pickTimes(TimingSettingActivity timing, int startH, int startM, int endH, int endM) {
        // Row timing1 is Monday; radio 1 selects the start and radio 2 the end on one shared
        // picker, so each time is set after its button, and the confirm closes the popup.
        click(timing, R.id.id_constraintLayout_timing1);
        Dialog popup = ShadowDialog.getLatestDialog();
        TimePicker picker = popup.findViewById(R.id.timePicker_timing);
        popup.findViewById(R.id.radiobutton_timing1).performClick();
        picker.setHour(startH);
        picker.setMinute(startM);
        popup.findViewById(R.id.radiobutton_timing2).performClick();
        picker.setHour(endH);
        picker.setMinute(endM);
        popup.findViewById(R.id.button_determine_time_select).performClick();
        assertFalse(popup.isShowing());
    }
}
