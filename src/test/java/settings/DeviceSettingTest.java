/*
 * Tests DeviceSettingActivity's confirmed commands and the DeviceInfoActivity it opens, using Cams
 * to add a logged-in camera, feed its replies and find commands in the MrCam log. confirm() taps a
 * menu row by title, checks the AlertDialog's message and presses one button. Because Cams.sent()
 * only asks whether a command was ever logged, order matters: the Cancel check must run before any
 * OK sends the same command.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.MrCam.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import activity.DeviceInfoActivity;
import activity.DeviceSettingActivity;
import camera.Camera;
import support.AppTest;

public class DeviceSettingTest extends AppTest {

    /** Taps a confirmed row, checks the prompt, and answers it with OK or Cancel. */
    private static void confirm(DeviceSettingActivity menu, int title, int prompt, int button) {
        Cams.tap(menu, title);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt is compared as text, so a row with the wrong confirmation string fails here
        // before any button is pressed.
        assertEquals(menu.getString(prompt), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling lets the button's handler run, and send if it will, before the caller checks the
        // log.
        ShadowLooper.idleMainLooper();
    }

    /** The settings menu; reboot and reset go to the camera only after confirming; its result shows, success closes the menu. */
    @Test
    public void rebootAndResetAreSentAfterConfirmingWithTheCamerasResult() {
        // Menu index 0 is this camera, the only one added in the test.
        Camera cam = Cams.addOnline("SET-000001", "Garden");
        DeviceSettingActivity menu = Cams.menu(0);
        assertEquals(menu.getString(R.string.setting), Cams.text(menu.getWindow().getDecorView(), R.id.header_title));
        assertEquals(12, ((RecyclerView) menu.findViewById(R.id.recycler_device_setting)).getAdapter().getItemCount());

        // Cancel first: reset 24619 must not go out; OK then sends it with a null body.
        confirm(menu, R.string.reset, R.string.settingText2, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(Cams.sent(24619, "null"));
        confirm(menu, R.string.reset, R.string.settingText2, AlertDialog.BUTTON_POSITIVE);
        assertTrue(Cams.sent(24619, "null"));
        // A result of -1 shows setUpFailed and keeps the menu open.
        Cams.reply(cam, 24619, "{\"result\":-1}");
        assertEquals(menu.getString(R.string.setUpFailed), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        confirm(menu, R.string.reboot, R.string.settingText1, AlertDialog.BUTTON_POSITIVE);
        assertTrue(Cams.sent(24615, "null"));
        // Reboot waits behind a ProgressDialog; result 0 dismisses it, shows setUpSuccessfully and
        // finishes the menu.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        Cams.reply(cam, 24615, "{\"result\":0}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(menu.getString(R.string.setUpSuccessfully), ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
    }

    /** Device information from replies 24577 and 24838; the running time shows after three taps on the firmware row. */
    @Test
    public void deviceInformationShowsTheRepliesAndRunningTimeAfterThreeTaps() {
        Camera cam = Cams.addOnline("INF-000001", "Garden");
        DeviceSettingActivity menu = Cams.menu(0);
        // Clearing the log makes the 24577 and 24838 checks see only what the information screen
        // asks for.
        ShadowLog.clear();
        Cams.tap(menu, R.string.deviceInformation);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed into a new DeviceInfoActivity, as the menu would start
        // it.
        View info = Robolectric.buildActivity(DeviceInfoActivity.class, next).setup().get().getWindow().getDecorView();
        assertEquals(menu.getString(R.string.deviceInformation), Cams.text(info, R.id.header_title));
        assertTrue(Cams.sent(24577, "null") && Cams.sent(24838, "null"));

        Cams.reply(cam, 24577, "{\"sys_ver\":\"48.1.2\",\"alias\":\"Garden\",\"deviceid\":\"INF-000001\",\"mac\":\"00:11:22:33:44:55\","
                + "\"wifimac\":\"66:77:88:99:AA:BB\",\"externwifi\":1,\"linked_internet\":0}");
        Cams.reply(cam, 24838, "{\"ipc_run_time\":\"26h 5min\"}");
        // fields and shown are paired by index: version, alias, id, MAC, Wi-Fi MAC, link status
        // with (N) appended, running time.
        int[] fields = {R.id.textView_info1, R.id.textView_info2, R.id.textView_info3, R.id.textView_info4, R.id.textView_info5,
                R.id.textView_info6, R.id.textView_info7};
        String[] shown = {"48.1.2", "Garden", "INF-000001", "00:11:22:33:44:55", "66:77:88:99:AA:BB",
                menu.getString(R.string.connected) + "(N)", "26h 5min"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], Cams.text(info, fields[i]));
        }

        View runningTime = info.findViewById(R.id.id_linearLayout_info_device_running_time);
        View firmware = info.findViewById(R.id.id_linearLayout_info_device_firmware);
        // Two taps on the firmware row leave the running time hidden; the third shows it.
        firmware.performClick();
        firmware.performClick();
        assertEquals(View.GONE, runningTime.getVisibility());
        firmware.performClick();
        assertEquals(View.VISIBLE, runningTime.getVisibility());

        // After a 0x6003 reply with cameratype 11, a 24577 reply with externwifi 0 hides the Wi-Fi
        // status row.
        Cams.reply(cam, 0x6003, "{\"cameratype\":11}");
        Cams.reply(cam, 24577, "{\"alias\":\"Garden\",\"externwifi\":0}");
        assertEquals(View.GONE, info.findViewById(R.id.id_linearLayout_info_wifi_status).getVisibility());
    }
}
