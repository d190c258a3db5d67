package settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static settings.Cams.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import camera.Camera;
import camera.CameraManager;
import support.AppTest;
import utils.CommonUtils;

/** Helpers: a camera added as the app adds one, played through CameraManager's DeviceListener. */
public abstract class CameraTest extends AppTest {

    static Camera addOnlineCamera() {
        assertEquals(0, CommonUtils.addCamera("Porch", "TEST-000001-ABCDE", "user1", "pass1word", false));
        Camera camera = CameraManager.getInstance().getCameraByIndex(0);
        // logged in once the login thread has sent its last request; later logs are the screens'
        waitFor(() -> camera.status == 1 && sent(24578) != null);
        ShadowLog.clear();
        return camera;
    }

    /** The JSON of the last command cmd that Camera.sendParam sent (its log line); null when none. */
    static JsonObject sent(int cmd) {
        String prefix = "send cmd:0x" + Integer.toHexString(cmd) + " param:";
        JsonObject last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MrCam")) {
            if (item.msg.startsWith(prefix)) {
                String param = item.msg.substring(prefix.length());
                last = param.equals("null") ? new JsonObject() : JsonParser.parseString(param).getAsJsonObject();
            }
        }
        return last;
    }

    /** A camera screen started as the settings menu starts it: the camera's index and the row's title. */
    static <T extends Activity> T start(Class<T> type, int title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("index", 0).putExtra("title", title);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a row of the menu's list and starts the screen it asks for. */
    static <T extends Activity> T opens(Activity menu, int list, int row, Class<T> screen) {
        RecyclerView recycler = menu.findViewById(list);
        recycler.scrollToPosition(row);
        ShadowLooper.idleMainLooper();
        recycler.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
