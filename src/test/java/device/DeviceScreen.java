package device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import camera.Camera;
import camera.CameraManager;

import com.selmelin.MrCam.MainActivity;
import com.selmelin.MrCam.R;

import support.AppTest;
import utils.CommonUtils;

/** The main screen's device list with cameras added as the add screens do; rows read as the user sees them. */
abstract class DeviceScreen extends AppTest {

    ActivityController<MainActivity> controller;
    MainActivity main;

    void startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Adds a camera from another screen (the list pauses meanwhile) and waits until the camera has logged in. */
    Camera add(String did, String user, String pwd, boolean visitor) {
        controller.pause();
        CommonUtils.addCamera("Door", did, user, pwd, visitor);
        Camera camera = CameraManager.getInstance().getCameraByDid(did);
        waitFor(() -> camera.status == 1);
        controller.resume();
        idle(0);
        return camera;
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
        // the SDK's own login report comes from another thread around the same time
        idle(100);
    }

    static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    View row(int position) {
        RecyclerView list = main.findViewById(R.id.recycler_device);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The camera's reply to a command, as the SDK hands it over. */
    static void reply(Camera camera, int paramId, String json) {
        byte[] data = json.getBytes();
        CameraManager.getInstance().ParamCB(camera.userId, paramId, data, data.length);
        idle(0);
    }

    void tap(int position, int viewId) {
        row(position).findViewById(viewId).performClick();
        idle(0);
    }
}
