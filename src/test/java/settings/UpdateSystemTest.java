/*
 * Runs the firmware update screen against a stub server started once for the class. The main test
 * reads the camera's version, asks the server for a newer one and downloads it. It then checks
 * that the file arrives and a confirm is sent, and replies and feeds connection events until the
 * screen closes. The other test checks the mobile-data refusal and the no-update case.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static settings.Cams.reply;
import static settings.Cams.waitFor;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import activity.DeviceSettingActivity;
import activity.UpdateSystemActivity;

import cloud.StubServerProcess;

import com.king.view.circleprogressview.CircleProgressView;
import com.selmelin.MrCam.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import camera.Camera;
import camera.CameraManager;
import utils.CommonUtils;

public class UpdateSystemTest extends CameraTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.start();
    }

    /**
     * The update row checks the server, downloads the firmware, sends it to the camera, confirms, waits. The
     * camera's last number is the larger one, but its third is older, so the server's firmware is newer.
     */
    @Test
    public void firmwareIsDownloadedSentConfirmedAndCameraComesBack() {
        Camera camera = addOnlineCamera();
        // Row 9 of the device settings list must start the update screen.
        UpdateSystemActivity update = opens(start(DeviceSettingActivity.class, 0), R.id.recycler_device_setting, 9,
                UpdateSystemActivity.class);
        // Wi-Fi is set before the check, since over mobile data the check only shows a toast, as
        // the second test shows.
        onWifi(update);
        reply(camera, 24577, "{\"alias\":\"Porch\",\"sys_ver\":\"48.1.1.140\"}");
        assertEquals("48.1.1.140", text(update, R.id.textView_update_system2));

        click(update, R.id.button_update_system);
        View newer = update.findViewById(R.id.id_linearLayout_update_system2);
        // The check completes asynchronously, so the test polls until the newer-firmware row
        // shows.
        waitFor(() -> newer.getVisibility() == View.VISIBLE);
        assertEquals(StubServerProcess.FIRMWARE_VERSION, text(update, R.id.textView_update_system3));

        newer.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File firmware = new File(CommonUtils.getSavePath(update, camera.getCamBean().getDeviceID()),
                StubServerProcess.FIRMWARE_FILE);
        // Once 24772 is sent, the download has finished: the file holds all 50000 bytes and
        // progress reads 100.
        waitFor(() -> sent(24772) != null);
        assertEquals(50000, firmware.length());
        assertEquals(update.getString(R.string.updateSystemText10), text(update, R.id.textView_update_system1));
        assertEquals(100, ((CircleProgressView) update.findViewById(R.id.circle_progress_view_update_system)).getProgress());
        assertEquals("{\"confirm\":1}", sent(24772).toString());

        // Reply result 3 switches the status text and deletes the downloaded file.
        reply(camera, 24772, "{\"result\":3}");
        assertEquals(update.getString(R.string.updateSystemText15), text(update, R.id.textView_update_system1));
        assertFalse(firmware.exists());
        CameraManager.getInstance().eventCB(camera.userId, 0);
        // Event 0 alone does not close the screen; event 1 for the same user id does, with result
        // code 1.
        ShadowLooper.idleMainLooper();
        assertFalse(update.isFinishing());
        CameraManager.getInstance().eventCB(camera.userId, 1);
        waitFor(update::isFinishing);
        assertEquals(1, shadowOf(update).getResultCode());
    }

    /** Not over mobile data; nothing newer on the server shows "latest". */
    @Test
    public void notOverMobileDataAndLatestFirmwareShown() {
        Camera camera = addOnlineCamera();
        UpdateSystemActivity update = start(UpdateSystemActivity.class, R.string.updateSystem);
        reply(camera, 24577, "{\"alias\":\"Porch\",\"sys_ver\":\"" + StubServerProcess.FIRMWARE_VERSION + "\"}");
        click(update, R.id.button_update_system);
        // Robolectric reports mobile data by default, so the first tap only toasts.
        assertEquals(update.getString(R.string.updateSystemText4), ShadowToast.getTextOfLatestToast());
        onWifi(update);
        click(update, R.id.button_update_system);
        // Equal versions give the latest-version text, and the newer row stays hidden.
        waitFor(() -> text(update, R.id.textView_update_system1).equals(update.getString(R.string.updateSystemText6)));
        assertEquals(View.GONE, update.findViewById(R.id.id_linearLayout_update_system2).getVisibility());
    }

    /** The phone's network is Wi-Fi (Robolectric's default is mobile data). */
    private static void onWifi(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Attaches Wi-Fi capabilities to the currently active network in the shadow manager.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), wifi);
    }
}
