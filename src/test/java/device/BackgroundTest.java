/*
 * Covers the app going to the background and coming back. Activity controllers are stepped by hand
 * in Android's handover order: pause the old screen, set up the new one, then stop the old one. In
 * the first test, the cameras must stay logged in while any screen is started. They must drop to
 * status 0 once none is, and log in again on return. The second test leaves the add wizard for the
 * phone's Wi-Fi picker. It then comes back with the connection's SSID set to a camera ID, which
 * must add that camera.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import activity.AddNotConnectedActivity;
import activity.PlayActivity;
import camera.Camera;
import camera.CameraManager;

import com.selmelin.MrCam.R;

public class BackgroundTest extends DeviceScreen {

    /** Leaving the app from the live view stops every camera and the stream; coming back logs them in again. */
    @Test
    public void camerasStopWhenNoScreenIsStartedAndRestartOnReturn() {
        startMain();
        Camera camera = add("BGD-000001-AAAAA", "owner", "Pa55word", false);
        tap(0, R.id.imageView_device_play);
        Intent play = shadowOf(main).getNextStartedActivity();
        // The main screen is paused before the live view is set up and stopped after it, as
        // Android does when one activity opens another.
        controller.pause();
        ActivityController<PlayActivity> live = Robolectric.buildActivity(PlayActivity.class, play).setup();
        idle(100);
        assertTrue(camera.isPlaying);
        // The live view is still started, so stopping the list alone keeps the camera logged in.
        controller.stop();
        assertEquals(1, camera.status);

        // Once the live view also stops, no screen is started, so the camera logs out and its
        // stream stops.
        live.pause().stop();
        assertEquals(0, camera.status);
        assertFalse(camera.isPlaying);
        // After 300 ms the camera is still at status 0, so it does not reconnect on its own while
        // in the background.
        idle(300);
        assertEquals(0, camera.status);

        // Restarting the live view must bring the camera back to status 1 within waitFor's 5 s
        // limit.
        live.start();
        waitFor(() -> camera.status == 1);
    }

    /** Wizard page 9: back from the phone's Wi-Fi settings on the camera's hotspot, the camera is added. */
    @Test
    public void returningOnTheCameraHotspotAddsIt() {
        startMain();
        main.findViewById(R.id.radiobutton_add).performClick();
        main.findViewById(R.id.id_constraintLayout_config_ap_hotspot).performClick();
        ActivityController<AddNotConnectedActivity> wizard = Robolectric.buildActivity(AddNotConnectedActivity.class,
                shadowOf(main).getNextStartedActivity());
        controller.pause();
        wizard.setup();
        controller.stop();
        idle(0);
        // The page 9 button first asks for confirmation, and only its positive button opens the
        // Wi-Fi picker.
        wizard.get().findViewById(R.id.button_config_network9).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(wizard.get()).getNextStartedActivity().getAction());
        // The wizard is stopped as if the user had gone to the system's Wi-Fi settings.
        wizard.pause().stop();

        // The faked connection's SSID is the camera ID, so when the wizard starts again it sees
        // the phone on that camera's hotspot.
        WifiInfo hotspot = ShadowWifiInfo.newInstance();
        shadowOf(hotspot).setSSID("HOW-123456-ABCDE");
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(hotspot);
        // On start, the wizard must add the camera with the password "admin", set result code 1
        // and finish.
        wizard.start();
        Camera camera = CameraManager.getInstance().getCameraByDid("HOW-123456-ABCDE");
        assertEquals("admin", camera.getCamBean().getDevicePwd());
        assertEquals(1, shadowOf(wizard.get()).getResultCode());
        assertTrue(wizard.get().isFinishing());
    }
}
