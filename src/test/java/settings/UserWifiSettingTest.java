/*
 * Tests the user and Wi-Fi settings screens reached from camera 0's settings menu. fromMenu taps a
 * menu row, builds the screen from the intent the menu started, and keeps both menu and intent in
 * fields, so a test can hand the screen's result back to the menu. Stored values are read back
 * from the LitePal database and the Wi-Fi store to show what was kept.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.selmelin.MrCam.R;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import activity.DeviceSettingActivity;
import activity.UserSettingActivity;
import activity.WifiSettingActivity;
import bean.CameraBean;
import bean.WifiBean;
import camera.Camera;
import camera.CameraManager;
import support.AppTest;

public class UserWifiSettingTest extends AppTest {

    /**
     * Set by fromMenu; the user test passes a result back to this menu through next.
     */
    private DeviceSettingActivity menu;
    private IntentForResult next;

    /** Taps the row with this title in camera 0's settings menu and starts the screen it asks for. */
    private <T extends Activity> T fromMenu(Class<T> screen, int title) {
        menu = Cams.menu(0);
        Cams.tap(menu, title);
        // Robolectric records but does not launch started activities, so the screen is built here
        // from the recorded intent.
        next = shadowOf(menu).getNextStartedActivityForResult();
        T started = Robolectric.buildActivity(screen, next.intent).setup().get();
        // Checks that the right screen opened: its header shows the tapped row's title.
        assertEquals(menu.getString(title), Cams.text(started.getWindow().getDecorView(), R.id.header_title));
        return started;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static CameraBean stored() {
        // Only one camera is added per test, so row 0 is that camera.
        return LitePal.findAll(CameraBean.class).get(0);
    }

    /** The new user and password (confirmed) go to the camera; it keeps them only on success, then reconnects and both screens close. */
    @Test
    public void changedUserAndPasswordAreSentAndKeptOnSuccess() {
        Camera cam = Cams.addOnline("USR-000001", "Garden");
        UserSettingActivity screen = fromMenu(UserSettingActivity.class, R.string.userSetting);
        type(screen, R.id.editText_user_setting_user, "bob");
        type(screen, R.id.editText_user_setting_pwd, "n3wPass");
        type(screen, R.id.editText_user_setting_confirm, "other");
        screen.findViewById(R.id.header_right_button).performClick();
        ShadowLooper.idleMainLooper();
        // A confirmation that differs from the password gives userSettingText4 and sends nothing.
        assertEquals(menu.getString(R.string.userSettingText4), ShadowToast.getTextOfLatestToast());
        assertFalse(Cams.sent(24593, "{\"user\":\"bob\",\"pwd\":\"n3wPass\"}"));

        type(screen, R.id.editText_user_setting_confirm, "n3wPass");
        screen.findViewById(R.id.header_right_button).performClick();
        assertTrue(Cams.sent(24593, "{\"user\":\"bob\",\"pwd\":\"n3wPass\"}"));
        Cams.reply(cam, 24593, "{\"result\":-1}");
        assertEquals(menu.getString(R.string.setUpFailed), ShadowToast.getTextOfLatestToast());
        // A failed reply keeps the stored user as admin and leaves the screen open.
        assertEquals("admin", stored().getDeviceUser());
        assertFalse(screen.isFinishing());

        Cams.reply(cam, 24593, "{\"result\":0}");
        assertEquals(menu.getString(R.string.setUpSuccessfully), ShadowToast.getTextOfLatestToast());
        assertEquals("bob", stored().getDeviceUser());
        assertEquals("n3wPass", stored().getDevicePwd());
        // On success the new user and password are stored, and the screen returns result code 1.
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Waits until the camera is connected again, then passes result 1 to the menu, which
        // closes.
        Cams.waitFor(() -> cam.status == 1);
        shadowOf(menu).receiveResult(next.intent, 1, null);
        assertTrue(menu.isFinishing());
    }

    /** The phone's network and its saved password are filled in; saving keeps the password and sends both. */
    @Test
    public void wifiNetworkAndPasswordAreSavedAndSentToTheCamera() {
        Camera cam = Cams.addOnline("WIF-000001", "Garden");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        // The phone appears connected to HomeNet, and a saved password exists for that network.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        WifiBean saved = new WifiBean();
        saved.setWifiName("HomeNet");
        saved.setWifiPwd("oldPass1");
        CameraManager.getInstance().saveWifi(saved);

        WifiSettingActivity screen = fromMenu(WifiSettingActivity.class, R.string.wifiSetting);
        assertEquals("HomeNet", Cams.text(screen.findViewById(android.R.id.content), R.id.editText_wifi_setting_name));
        // The screen fills the name from the phone's connection and the password from the saved
        // entry.
        assertEquals("oldPass1", Cams.text(screen.findViewById(android.R.id.content), R.id.editText_wifi_setting_pwd));

        type(screen, R.id.editText_wifi_setting_pwd, "newPass2");
        screen.findViewById(R.id.header_right_button).performClick();
        assertTrue(Cams.sent(24596, "{\"ssid\":\"HomeNet\",\"pwd\":\"newPass2\"}"));
        // Saving stores the new password before any reply, replacing the entry instead of adding a
        // second.
        assertEquals("newPass2", CameraManager.getInstance().getWifiPwd("HomeNet"));
        assertEquals(1, LitePal.findAll(WifiBean.class).size());
        // Result 0 closes the screen with result code 1.
        Cams.reply(cam, 24596, "{\"result\":0}");
        assertEquals(1, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
