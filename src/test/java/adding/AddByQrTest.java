/*
 * Drives the QR entry of the add flow end to end under Robolectric. The main screen's Add tab
 * starts the scanner for result, and each step builds a fresh scanner activity from that same
 * intent. The test images are real PNG QR codes written by image. They reach the scanner in two
 * ways: through the Album provider, which serves as the media store behind the album picker, or
 * straight into the ZXing view's decoder. Cameras pile up in the CameraManager singleton across
 * the steps, so the later index and count checks depend on the earlier adds running in this order.
 */
package adding;

import static adding.AddManuallyTest.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import activity.QRCodeActivity;
import camera.CameraManager;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;
import support.AppTest;

public class AddByQrTest extends AppTest {

    /**
     * A shared QR picked from the album adds a visitor camera; a scanned bare ID adds one with admin/admin; a code
     * already listed is refused and the scanner stays; a code lacking its password or an image without a code does nothing.
     */
    @Test
    public void albumQrAddsSharedCameraScannedIdAddsAdminCameraFailuresKeepScanning() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IntentForResult started = AddManuallyTest.openFromAddTab(main, R.id.textView_scan_qr_code);
        assertEquals(QRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup().get();
        // Registering Album under MediaStore.AUTHORITY sends the picker's image queries to this
        // provider, and setting picture before the button press decides which file the grid lists.
        Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY).get().picture =
                image(qr, "{\"camID\":\"SHAR-000001-ABCDE\",\"username\":\"guest\",\"password\":\"g123\"}");
        qr.findViewById(R.id.header_right_button).performClick();
        AddManuallyTest.idle();
        // The album choice appears as a dialog whose content view holds a GridView; item 0 is the
        // single picture the Album cursor returns.
        GridView grid = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(qr.isFinishing());
        assertEquals(1, shadowOf(qr).getResultCode());
        // A JSON code carrying camID, username and password keeps those credentials and marks the
        // camera as a visitor, the trailing true.
        assertEquals("SHAR-000001-ABCDE/IPCAM/guest/g123/true", describe(CameraManager.getInstance().getCameraByIndex(0).getCamBean()));

        QRCodeActivity scan = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup().get();
        ((ZXingView) scan.findViewById(R.id.zxingView)).decodeQRCode(image(scan, "BARE-000002-FGHIJ"));
        assertTrue(scan.isFinishing());
        assertEquals("BARE-000002-FGHIJ/IPCAM/admin/admin/false", describe(CameraManager.getInstance().getCameraByIndex(1).getCamBean()));

        scan = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup().get();
        ZXingView view = scan.findViewById(R.id.zxingView);
        // The lowercase form of the ID already added is refused, so the duplicate check ignores
        // case; idling the looper lets the toast be posted.
        view.decodeQRCode(image(scan, "bare-000002-fghij"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(main.getString(R.string.deviceAlreadyExists), ShadowToast.getTextOfLatestToast());
        // A JSON code without a password and a blank picture are both ignored: the scanner stays
        // open and the list still holds two cameras.
        view.decodeQRCode(image(scan, "{\"camID\":\"NOPW-000003-KLMNO\",\"username\":\"guest\"}"));
        view.decodeQRCode(image(scan, null));
        assertFalse(scan.isFinishing());
        assertEquals(2, CameraManager.getInstance().getListCount());
    }

    /** A PNG file of the QR code of the text (a blank picture for null). */
    private static String image(QRCodeActivity activity, String text) throws Exception {
        // The file goes in the activity's cache directory, and its path is what the decoder or the
        // Album row receives.
        File file = File.createTempFile("qrcode", ".png", activity.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            (text == null ? Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888) : QRCodeEncoder.syncEncodeQRCode(text, 300))
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The phone's image store holding one picture (only queried). */
    public static class Album extends ContentProvider {
        /**
         * Path returned as the only value of each query row; it stays null until the test sets it.
         */
        String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds one value, so the query's projection must name exactly one column or
            // MatrixCursor.addRow rejects the row.
            MatrixCursor images = new MatrixCursor(projection);
            images.addRow(new Object[]{picture});
            return images;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining overrides do nothing, since the scanner only reads from this provider.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
