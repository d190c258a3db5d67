/*
 * Tests how each camera's row is drawn and redrawn in the main screen's list. It starts with the
 * empty panel, then adds a camera and checks the row's name, status, cover, placeholder, type icon
 * and weak password hint. Parameter, type and snapshot replies are then fed through
 * CameraManager.ParamCB. A disconnect event is fed through eventCB, and a swipe refresh is
 * triggered. After each step the row is fetched again and read as the user sees it. The second
 * test checks a visitor's row and tapping play on a row that is not online.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;

import activity.PlayActivity;
import camera.Camera;
import camera.CameraManager;

import com.selmelin.MrCam.R;

public class DeviceListTest extends DeviceScreen {

    /** Empty panel, then a row with name, status, placeholder, icons and hints that redraws on replies and refresh. */
    @Test
    public void listShowsEachCameraAndRedrawsOnStatusAndReplies() throws Exception {
        startMain();
        View empty = main.findViewById(R.id.id_constraintLayout_home);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The password "12345678" brings up the weak password hint, and the row is named "Door"
        // because DeviceScreen.add adds every camera under that name.
        Camera camera = add("LST-000001-AAAAA", "owner", "12345678", false);
        assertEquals(View.GONE, empty.getVisibility());
        View row = row(0);
        assertEquals("Door", text(row, R.id.textView_device_name));
        assertEquals(main.getString(R.string.online), text(row, R.id.textView_device_status));
        assertEquals(View.VISIBLE, row.findViewById(R.id.view_device_cover).getVisibility());
        assertEquals(R.mipmap.image_device_placeholder, image(row, R.id.imageView_device_preview));
        assertEquals(R.mipmap.device_type_pt_camera, image(row, R.id.imageView_device_type));
        assertEquals(View.VISIBLE, row.findViewById(R.id.id_linearLayout_weak).getVisibility());
        assertEquals(main.getString(R.string.passwordWeak), text(row, R.id.textView_device_password_hint));
        assertEquals(View.GONE, row.findViewById(R.id.imageView_device_tf).getVisibility());

        // The alias reply renames the row, and the later assertions tie these fields to the TF
        // icon and battery level 4.
        reply(camera, 0x6001, "{\"alias\":\"Hall\",\"fn_custom4\":1,\"batstatus\":4}");
        reply(camera, 0x6003, "{\"cameratype\":13}");
        // An 8×8 PNG is sent as the snapshot reply, so the preview becomes a BitmapDrawable and
        // the cover view goes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        CameraManager.getInstance().ParamCB(camera.userId, 0x6015, png.toByteArray(), png.size());
        idle(0);
        // The row is fetched again, because the replies may have rebound its view holder.
        row = row(0);
        assertEquals("Hall", text(row, R.id.textView_device_name));
        assertEquals(R.mipmap.device_type_nz_camera, image(row, R.id.imageView_device_type));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_device_tf).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView_device_nz).getVisibility());
        assertEquals(R.mipmap.device_battery_power4, image(row, R.id.imageView_device_battery_power));
        assertEquals(View.GONE, row.findViewById(R.id.view_device_cover).getVisibility());
        assertTrue(((ImageView) row.findViewById(R.id.imageView_device_preview)).getDrawable() instanceof BitmapDrawable);

        // Event 2 must show the row as offline and hide the settings, messages and TF icons.
        CameraManager.getInstance().eventCB(camera.userId, 2);
        idle(0);
        assertEquals(main.getString(R.string.offline), text(row(0), R.id.textView_device_status));
        for (int id : new int[] {R.id.imageView_device_setting, R.id.imageView_device_news, R.id.imageView_device_tf}) {
            assertEquals(View.GONE, row(0).findViewById(id).getVisibility());
        }
        SwipeRefreshLayout swipe = main.findViewById(R.id.id_swipeRefreshLayout_device);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called on it, as a swipe would.
        // setRefreshing(true) first puts the spinner in the state a swipe leaves it in.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> camera.status == 1);
        assertEquals(main.getString(R.string.online), text(row(0), R.id.textView_device_status));
        // The spinner must be cleared within a second after the camera is back online.
        idle(1000);
        assertFalse(swipe.isRefreshing());
    }

    /** A visitor's row hides the owner's controls and its admin/admin gives no warning; an offline row's tap reconnects. */
    @Test
    public void visitorRowsHideOwnerControlsAndOfflineTapsReconnect() {
        startMain();
        // A visitor camera with admin/admin shows no weak password hint and gets no safety
        // warning.
        Camera camera = add("VIS-000001-AAAAA", "admin", "admin", true);
        View row = row(0);
        assertEquals(View.GONE, row.findViewById(R.id.imageView_device_setting).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.imageView_device_news).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.id_linearLayout_weak).getVisibility());
        // Play opens the live view at once, unlike an owner camera with the same credentials.
        tap(0, R.id.imageView_device_play);
        assertEquals(PlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After event -3 the status reads connection timed out.
        CameraManager.getInstance().eventCB(camera.userId, -3);
        idle(0);
        assertEquals(main.getString(R.string.connectionTimedOut), text(row(0), R.id.textView_device_status));
        // Tapping play on a row that is not online starts no activity but reconnects, so the
        // camera returns to status 1.
        tap(0, R.id.imageView_device_play);
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> camera.status == 1);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource ID that the ImageView's drawable was made from, taken from its
     * Robolectric shadow.
     */
    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
