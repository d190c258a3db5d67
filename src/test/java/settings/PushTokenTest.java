/*
 * Checks that each push registration path (the Firebase service callback and two broadcasts)
 * overwrites the one stored token, that a newly added camera receives the latest token with the
 * asset key, and that restarting the cameras does not send it again.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import camera.Camera;
import camera.CameraManager;
import push.MyFirebaseMessagingService;
import support.AppTest;
import utils.CommonUtils;
import utils.SPUtils;

public class PushTokenTest extends AppTest {

    private static String token() {
        // Every registration path writes this preference; an empty string means none was stored.
        return SPUtils.getSPUtil(RuntimeEnvironment.getApplication()).getString("Push_Token", "");
    }

    private static void xiaomi(String regId, long result) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("command", "register")
                .putStringArrayListExtra("command_arguments", new ArrayList<>(Arrays.asList(regId))).putExtra("result_code", result));
        // Receivers run on the main looper, so idling it delivers the broadcast before the token
        // is read.
        ShadowLooper.idleMainLooper();
    }

    /** Tokens from Firebase, Xiaomi and vivo are stored; the first add (only) sends the token with the key from assets/test.txt. */
    @Test
    public void storedTokenIsSentWithThePushKeyOnTheFirstAddOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", token());
        xiaomi("mi-token-2", 0);
        assertEquals("mi-token-2", token());
        // A nonzero result code marks a failed registration, so the previous token stays.
        xiaomi("mi-token-bad", 70000001);
        assertEquals("mi-token-2", token());
        app.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("reg_id", "vivo-token-3"));
        ShadowLooper.idleMainLooper();
        assertEquals("vivo-token-3", token());

        String key = CommonUtils.getString(app.getAssets().open("test.txt"));
        Camera cam = Cams.addOnline("PSH-000001", "Garden");
        // The camera gets the latest (vivo) token with the asset key, and its bean records push as
        // on.
        Cams.waitFor(() -> Cams.sent(24850, "{\"token\":\"vivo-token-3\",\"apiKey\":\"" + key + "\"}")
                && cam.getCamBean().isOpenPush());

        ShadowLog.clear();
        CameraManager.getInstance().stopAllCamera();
        CameraManager.getInstance().startAllCamera();
        Cams.waitFor(() -> cam.status == 1 && Cams.sent(24578, "null"));
        // Gives the connection thread time to log any late send.
        Thread.sleep(200);
        // 0x6112 is 24850 in hex, so the token command must not repeat on reconnect.
        assertTrue(ShadowLog.getLogsForTag("MrCam").stream().noneMatch(item -> item.msg.startsWith("send cmd:0x6112")));
    }
}
