package play;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import bean.MessageBean;
import camera.Camera;
import camera.CameraManager;
import common.PlayView;
import com.selmelin.MrCam.R;
import support.AppTest;
import utils.CommonUtils;

/** What the live-view and playback tests share: a camera added and online, the camera's replies, what was sent. */
abstract class PlayBase extends AppTest {

    static final String ID = "CAM-000001-AAAAA";

    /** Adds a camera as the add screens do and waits until the SDK stand-in has logged it in. */
    static Camera online(String id) {
        CommonUtils.addCamera("Cam " + id, id, "user", "pwd1", false);
        Camera cam = CameraManager.getInstance().getCameraByDid(id);
        waitFor(() -> cam.status == 1);
        sleep(100);
        idle();
        return cam;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("index", index);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** The camera answers paramId with json, as the SDK hands it to CameraManager. */
    static void reply(Camera cam, int paramId, String json) {
        byte[] data = json.getBytes();
        CameraManager.getInstance().ParamCB(cam.userId, paramId, data, data.length);
        idle();
    }

    /** The JSON of every command cmd sent to a camera so far (Camera.sendParam logs each one it sends). */
    static List<String> sent(int cmd) {
        String head = "send cmd:0x" + Integer.toHexString(cmd) + " param:";
        List<String> params = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MrCam")) {
            if (item.msg.startsWith(head)) {
                params.add(item.msg.substring(head.length()));
            }
        }
        return params;
    }

    /** The JSON of the last command cmd sent. */
    static String last(int cmd) {
        List<String> params = sent(cmd);
        return params.isEmpty() ? null : params.get(params.size() - 1);
    }

    static void turn(ActivityController<?> controller, String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
        idle();
    }

    /** Playing and past its loading wheel: the first frame was decoded. */
    static boolean decoded(PlayView view) {
        return view.getCam() != null && (view.getCam().isPlaying || view.getCam().isRemotePlaying)
                && view.findViewById(R.id.id_constraintLayout_play_loading).getVisibility() == View.GONE;
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A finger pressed at fromX, moved and lifted at toX within 20 ms. */
    static void swipe(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** Real time, for the SDK's and the timers' threads (SystemClock.sleep only moves Robolectric's clock). */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static List<MessageBean> messages(int type) {
        return CameraManager.getInstance().getMessageByType(ID, type);
    }

    /** The file a message names, in the camera's folder. */
    static File saved(MessageBean message) {
        return new File(CommonUtils.getSavePath(CameraManager.getInstance().context, message.getDeviceId()),
                message.getFilePath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
