package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selmelin.MrCam.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import activity.DeviceSettingActivity;
import camera.Camera;
import camera.CameraManager;
import utils.CommonUtils;

/** Test help: cameras added as the add screens do, the camera's replies, what the app sent, list rows. */
public final class Cams {

    /** Adds a camera through CommonUtils.addCamera and waits until it has logged in and asked for its settings. */
    public static Camera addOnline(String did, String name) {
        long before = count(24578, "null");
        assertEquals(0, CommonUtils.addCamera(name, did, "admin", "pass123", false));
        Camera cam = CameraManager.getInstance().getCameraByDid(did);
        waitFor(() -> cam.status == 1 && count(24578, "null") > before);
        return cam;
    }

    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The camera answers paramId with this JSON, as the SDK hands it to CameraManager. */
    public static void reply(Camera cam, int paramId, String json) {
        byte[] bytes = json.getBytes();
        CameraManager.getInstance().ParamCB(cam.userId, paramId, bytes, bytes.length);
        ShadowLooper.idleMainLooper();
    }

    /** Whether the app sent cmd with this JSON to a camera (Camera.sendParam logs each command it sends). */
    public static boolean sent(int cmd, String json) {
        return count(cmd, json) > 0;
    }

    static long count(int cmd, String json) {
        String line = "send cmd:0x" + Integer.toHexString(cmd) + " param:" + json;
        return ShadowLog.getLogsForTag("MrCam").stream().filter(item -> line.equals(item.msg)).count();
    }

    /** The row at pos, laid out in a tall list so every row is bound. */
    public static View row(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The settings menu of camera index, started as DeviceFragment starts it. */
    public static DeviceSettingActivity menu(int index) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class).putExtra("index", index);
        return Robolectric.buildActivity(DeviceSettingActivity.class, start).setup().get();
    }

    /** Taps the menu row with this title. */
    public static void tap(DeviceSettingActivity menu, int title) {
        RecyclerView list = menu.findViewById(R.id.recycler_device_setting);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.textView_title_main) != null && menu.getString(title).equals(text(row, R.id.textView_title_main))) {
                row.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + menu.getString(title));
    }
}
