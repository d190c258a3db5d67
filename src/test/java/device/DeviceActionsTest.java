/*
 * Tests the actions on a device row, each run through DeviceScreen's helpers. Each test starts the
 * main screen and adds a camera, which waits for login. It then taps a view in row 0 and checks
 * what follows. That can be a dialog, a started intent, the LitePal tables, files on disk or the
 * log line of a sent command. Camera replies and events are fed straight into CameraManager's
 * callbacks with the camera's userId, as the SDK would deliver them.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import activity.UserSettingActivity;
import bean.CameraBean;
import bean.MessageBean;
import camera.Camera;
import camera.CameraManager;

import com.selmelin.MrCam.R;

import utils.CommonUtils;
import utils.SPUtils;

public class DeviceActionsTest extends DeviceScreen {

    /** After confirming, the online camera's push token is removed and its row, messages, files and list entry go. */
    @Test
    public void deleteAfterConfirmingRemovesCameraWithItsMessagesAndToken() throws Exception {
        startMain();
        // The push token is stored before the camera is added, because deleting an online camera
        // must send this token in its command.
        SPUtils.getSPUtil(main).putString("Push_Token", "token-1");
        add("DEL-000001-AAAAA", "owner", "Pa55word", false);
        // A saved file and a stored message are made for the camera, so the test can prove that
        // deleting it removes both.
        File dir = new File(CommonUtils.getSavePath(main, "DEL-000001-AAAAA"));
        assertTrue(new File(dir, "1.jpg").createNewFile());
        MessageBean message = new MessageBean();
        message.setDeviceId("DEL-000001-AAAAA");
        message.setFilePath("1.jpg");
        message.setMsgType(2);
        CameraManager.getInstance().addMessage(message);

        tap(0, R.id.imageView_device_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.whetherToDeleteTheDevice), shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Proof that the token command was sent is the exact log line under the tag, so the
        // message text has to match character for character.
        assertTrue(ShadowLog.getLogsForTag("MrCam").stream()
                .anyMatch(log -> log.msg.equals("send cmd:0x6113 param:{\"token\":\"token-1\"}")));
        // Right after confirming, the camera is still listed, and it is gone 1500 ms later, so its
        // removal is delayed.
        assertEquals(1, CameraManager.getInstance().getListCount());
        idle(1500);
        assertEquals(0, CameraManager.getInstance().getListCount());
        // With the last camera gone, the empty panel shows again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_constraintLayout_home).getVisibility());
        assertTrue(LitePal.findAll(CameraBean.class).isEmpty());
        assertTrue(LitePal.findAll(MessageBean.class).isEmpty());
        assertFalse(dir.exists());
    }

    /** "wrong user or password" opens the filled-in user/password popup; saving stores them and reconnects. */
    @Test
    public void wrongPasswordStatusOpensCredentialsPopupAndSavingReconnects() {
        startMain();
        Camera camera = add("PWD-000001-AAAAA", "owner", "Pa55word", false);
        // The SDK's event callback is given -23 for this camera, and the row must then show the
        // wrong user or password status.
        CameraManager.getInstance().eventCB(camera.userId, -23);
        idle(0);
        assertEquals(main.getString(R.string.userNameOrPasswordError), status());

        tap(0, R.id.textView_device_status);
        Dialog popup = ShadowDialog.getLatestDialog();
        EditText user = popup.findViewById(R.id.editText_user);
        EditText pwd = popup.findViewById(R.id.editText_pwd);
        assertEquals("owner", user.getText().toString());
        assertEquals("Pa55word", pwd.getText().toString());
        // The user name has spaces around it, and it is saved as "guest", so saving trims the user
        // name.
        user.setText(" guest ");
        pwd.setText("N3wPass9");
        // Saving closes the popup, logs in again with the new credentials and writes them to the
        // stored CameraBean.
        popup.findViewById(R.id.button_determine_input).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> camera.status == 1);
        assertEquals(main.getString(R.string.online), status());
        CameraBean saved = LitePal.findAll(CameraBean.class).get(0);
        assertEquals("guest", saved.getDeviceUser());
        assertEquals("N3wPass9", saved.getDevicePwd());
    }

    /** Sharing shows a QR code holding the camera's ID, user and password. */
    @Test
    public void shareShowsQrCodeWithIdUserAndPassword() throws Exception {
        startMain();
        add("SHR-000001-AAAAA", "owner", "Pa55word", false);
        tap(0, R.id.imageView_device_share);
        // The share dialog shows up only after a delay, so the test polls until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.imageView_device_qr_share);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are read and given to ZXing's QR reader, which returns the
        // encoded text.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The QR text is a JSON object with the keys camID, username and password.
        JsonObject shared = JsonParser.parseString(text).getAsJsonObject();
        assertEquals("SHR-000001-AAAAA", shared.get("camID").getAsString());
        assertEquals("owner", shared.get("username").getAsString());
        assertEquals("Pa55word", shared.get("password").getAsString());
    }

    /** With admin/admin, play is held back by the safety warning, whose OK opens that camera's user settings. */
    @Test
    public void defaultAdminPasswordWarnsAndLeadsToUserSettings() {
        startMain();
        add("ADM-000001-AAAAA", "admin", "admin", false);
        tap(0, R.id.imageView_device_play);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.safetyWarning), shadowOf(warning).getMessage());
        // With admin/admin on an owner camera, the play tap only shows the warning and starts no
        // activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSettingActivity.class.getName(), next.getComponent().getClassName());
        // The index extra is the camera's list position, which is 0 because it is the only camera.
        assertEquals(0, next.getIntExtra("index", -1));
        assertEquals(R.string.userSetting, next.getIntExtra("title", 0));
    }

    /** A 4G camera reporting its SIM shows the renewal icon, which opens the renewal address with the ICCID. */
    @Test
    public void simRenewalOpensRenewalAddressWithIccid() {
        startMain();
        Camera camera = add("SIM-000001-AAAAA", "owner", "Pa55word", false);
        // The renewal icon stays hidden until the camera has reported its type and SIM.
        assertEquals(View.GONE, row(0).findViewById(R.id.imageView_device_recharge).getVisibility());
        // The type reply is sent first, then the parameter reply that carries the ICCID and the
        // SIM signal level.
        reply(camera, 0x6003, "{\"cameratype\":11}");
        reply(camera, 0x6001, "{\"alias\":\"Car\",\"sim_iccid\":\"89860012345678901234\",\"signal_level_sim\":4}");
        // The row is fetched again after the replies, because the list may have rebound it.
        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_device_signal).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_device_recharge).getVisibility());
        tap(0, R.id.imageView_device_recharge);
        Intent renew = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, renew.getAction());
        // The renewal intent is a VIEW intent whose data URI ends with the reported ICCID.
        assertEquals("http://c.vendor.example/renew/89860012345678901234", renew.getDataString());
    }

    /**
     * Reads the status text of the first row as it is shown on screen.
     */
    private String status() {
        return ((TextView) row(0).findViewById(R.id.textView_device_status)).getText().toString();
    }
}
