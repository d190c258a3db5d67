/*
 * Walks the Wi-Fi setup wizard, one activity whose steps are fragments, always acting on the
 * fragment that is not hidden. joinWifi changes the shadow WifiManager's connection info, so the
 * network name the wizard reads can be switched between steps. click and back idle the main looper
 * after each tap, so fragment transactions, dialogs and posted work finish before the next
 * assertion. The first test follows the main path to the sound-wave step with real time passing.
 * The second covers the side branches, the reset guide, the hand-off to LAN search and the camera
 * hotspot.
 */
package adding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import activity.AddNotConnectedActivity;
import activity.LanSearchActivity;
import camera.CameraManager;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;
import support.AppTest;

public class WizardTest extends AppTest {

    /**
     * Wi-Fi entry: P1 -> P9 -> P3 (network name from the phone, password saved per network and prefilled) -> P7 (QR
     * for the camera) -> P4: three sound-wave plays in the 30 s countdown, then result 2 opens LAN search.
     */
    @Test
    public void wifiSavedPerNetworkQrForCameraThenSoundWaveCountdownOpensLanSearch() throws Exception {
        // Joining a network before the main screen is built lets the wizard prefill that network's
        // name on step 3.
        joinWifi("HomeNet");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult started = AddManuallyTest.openFromAddTab(main, R.id.id_constraintLayout_config_wifi);
        AddNotConnectedActivity wizard = Robolectric.buildActivity(AddNotConnectedActivity.class, started.intent).setup().get();
        assertEquals(main.getString(R.string.clockCamera), AddManuallyTest.text(wizard, R.id.header_title));
        assertEquals("ConfigNetwork1Fragment", shown(wizard));
        click(wizard, R.id.button_config_network1);
        assertEquals("ConfigNetwork9Fragment", shown(wizard));
        click(wizard, R.id.button_config_network9);
        // The password field is empty on the first visit to step 3, hence the trailing space.
        assertEquals("ConfigNetwork3Fragment HomeNet ", shown(wizard) + " " + wifi(wizard));
        ((TextView) on(wizard, R.id.editText_wifi_pwd)).setText("secret1");
        click(wizard, R.id.button_config_network3);
        assertEquals("ConfigNetwork7Fragment", shown(wizard));
        // The QR bitmap on step 7 is decoded back to text: the network name under s, the password
        // under p, plus a t field.
        assertEquals("{\"s\":\"HomeNet\",\"p\":\"secret1\",\"t\":\"23456\"}", qrText(wizard));
        back(wizard);
        joinWifi("Office");
        // After going back and switching networks, tapping the name field refills it with the new
        // network's name and an empty password.
        click(wizard, R.id.editText_wifi_name);
        assertEquals("ConfigNetwork3Fragment Office ", shown(wizard) + " " + wifi(wizard));
        joinWifi("HomeNet");
        click(wizard, R.id.editText_wifi_name);
        // Switching back to HomeNet restores the password typed earlier, so passwords are kept per
        // network name.
        assertEquals("HomeNet secret1", wifi(wizard));
        click(wizard, R.id.button_config_network3);
        // The no-beep link leads from step 7 to the sound-wave step.
        click(wizard, R.id.textView_no_beep_sound);
        assertEquals("ConfigNetwork4Fragment", shown(wizard));

        List<Integer> tones = new ArrayList<>();
        // The listener records the byte length of each PCM buffer written to any AudioTrack,
        // giving one entry per play.
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> tones.add(pcm.length);
        ShadowAudioTrack.addAudioDataListener(speaker);
        TextView count = (TextView) on(wizard, R.id.textView_sonic_count_down);
        on(wizard, R.id.button_config_network4).performClick();
        assertEquals("30s", count.getText().toString());
        long start = System.currentTimeMillis();
        // Polls for up to 400 rounds of 100 ms, about 40 s, idling the looper each round so the
        // countdown ticks and the wizard can finish.
        for (int i = 0; i < 400 && !wizard.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        ShadowAudioTrack.removeAudioDataListener(speaker);
        // At least 28 seconds must pass, which leaves some slack below the nominal 30 s countdown.
        assertTrue(System.currentTimeMillis() - start >= 28000);
        // each play: mark, "HomeNet", mark, "secret1", mark = 31 tones of 1600 16-bit samples
        assertEquals(Arrays.asList(99200, 99200, 99200), tones);
        assertEquals(2, shadowOf(wizard).getResultCode());
        // Result 2 from the wizard makes the main screen start LAN search for result with request
        // code 1.
        shadowOf(main).receiveResult(started.intent, 2, null);
        IntentForResult lan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LanSearchActivity.class.getName() + " 1", lan.intent.getComponent().getClassName() + " " + lan.requestCode);
    }

    /**
     * Other branches: P1 -> P10 -> P5 -> P3 and back, P5 -> P6 -> P8 starts over; P9 -> reset guide P2 and back; P7 -> LAN
     * ring; P10 off the camera's hotspot copies its password and offers the Wi-Fi picker, on it adds the camera.
     */
    @Test
    public void pageGraphResetGuideStartOverAndHotspotAdd() {
        joinWifi("HomeNet");
        // The wizard is started without the main screen, using the title and type extras it reads,
        // so each pass can begin with a fresh instance.
        Intent wifiEntry = new Intent().putExtra("title", R.string.clockCamera).putExtra("type", 0);
        AddNotConnectedActivity wizard = Robolectric.buildActivity(AddNotConnectedActivity.class, wifiEntry).setup().get();
        // The link on step 1 leads to step 10; the Wi-Fi entry there goes to step 5 and then to
        // step 3.
        click(wizard, R.id.textView_config_network3);
        assertEquals("ConfigNetwork10Fragment", shown(wizard));
        click(wizard, R.id.id_constraintLayout_config_wifi);
        click(wizard, R.id.button_config_network5);
        assertEquals("ConfigNetwork3Fragment", shown(wizard));
        back(wizard);
        assertEquals("ConfigNetwork5Fragment", shown(wizard));
        click(wizard, R.id.textView_no_beep_sound);
        assertEquals("ConfigNetwork6Fragment", shown(wizard));
        // Step 6 goes to step 8, whose button starts over at step 1; Back from step 1 closes the
        // wizard.
        click(wizard, R.id.button_config_network6);
        assertEquals("ConfigNetwork8Fragment", shown(wizard));
        click(wizard, R.id.button_config_network8);
        assertEquals("ConfigNetwork1Fragment", shown(wizard));
        back(wizard);
        assertTrue(wizard.isFinishing());

        wizard = Robolectric.buildActivity(AddNotConnectedActivity.class, wifiEntry).setup().get();
        click(wizard, R.id.button_config_network1);
        // Reporting that the blue light does not blink opens the reset guide with the reset_guide
        // mipmap, and confirming the reset goes on to step 9.
        click(wizard, R.id.textView_blue_light_no_blink);
        assertEquals("ConfigNetwork2Fragment", shown(wizard));
        assertEquals(R.mipmap.reset_guide, shadowOf(((ImageView) on(wizard, R.id.imageView_reset)).getDrawable()).getCreatedFromResId());
        click(wizard, R.id.button_reset_successfully);
        assertEquals("ConfigNetwork9Fragment", shown(wizard));
        click(wizard, R.id.button_config_network9);
        click(wizard, R.id.button_config_network3);
        // Step 7's button hands off to LAN search with anim 1 as a plain start and closes the
        // wizard.
        click(wizard, R.id.button_config_network7);
        Intent lan = shadowOf(wizard).getNextStartedActivity();
        assertEquals(LanSearchActivity.class.getName() + " 1", lan.getComponent().getClassName() + " " + lan.getIntExtra("anim", 0));
        assertTrue(wizard.isFinishing());

        wizard = Robolectric.buildActivity(AddNotConnectedActivity.class, wifiEntry).setup().get();
        click(wizard, R.id.textView_config_network3);
        // While the phone is not on the camera's hotspot, the hotspot entry copies a password to
        // the clipboard and shows a dialog whose positive button opens the system Wi-Fi picker.
        click(wizard, R.id.id_constraintLayout_config_ap_hotspot);
        ClipboardManager clipboard = (ClipboardManager) wizard.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("168168168", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AddManuallyTest.idle();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(wizard).getNextStartedActivity().getAction());
        joinWifi("SAN-000003-KLMNO");
        // Once the phone's SSID is the camera ID, the same entry adds that camera with admin/admin
        // and finishes with result 1.
        click(wizard, R.id.id_constraintLayout_config_ap_hotspot);
        assertEquals("SAN-000003-KLMNO/IPCAM/admin/admin/false",
                AddManuallyTest.describe(CameraManager.getInstance().getCameraByIndex(0).getCamBean()));
        assertEquals(1, shadowOf(wizard).getResultCode());
    }

    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    private static Fragment page(AddNotConnectedActivity wizard) {
        // Returns the first fragment that is not hidden, or null when all are hidden; the helpers
        // treat it as the current step.
        for (Fragment f : wizard.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static String shown(AddNotConnectedActivity wizard) {
        return page(wizard).getClass().getSimpleName();
    }

    /** The view with this id on the page shown. */
    private static View on(AddNotConnectedActivity wizard, int id) {
        // Searches only inside the current step's view, so a matching id on another step is not
        // picked up.
        return page(wizard).getView().findViewById(id);
    }

    private static void click(AddNotConnectedActivity wizard, int id) {
        on(wizard, id).performClick();
        AddManuallyTest.idle();
    }

    private static void back(AddNotConnectedActivity wizard) {
        wizard.findViewById(R.id.header_back_button).performClick();
        AddManuallyTest.idle();
    }

    /** Wi-Fi name and password on P3. */
    private static String wifi(AddNotConnectedActivity wizard) {
        return ((TextView) on(wizard, R.id.editText_wifi_name)).getText() + " " + ((TextView) on(wizard, R.id.editText_wifi_pwd)).getText();
    }

    private static String qrText(AddNotConnectedActivity wizard) throws Exception {
        // The drawable's bitmap is written as a PNG to the cache directory because the decoder
        // reads from a file path.
        File file = File.createTempFile("wifiqr", ".png", wizard.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) ((ImageView) on(wizard, R.id.imageView_wifi_qr_code)).getDrawable()).getBitmap()
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return QRCodeDecoder.syncDecodeQRCode(file.getPath());
    }
}
