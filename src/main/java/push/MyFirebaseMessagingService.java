/*
 * Receives Firebase push callbacks. A new registration token is logged with the device brand and
 * saved under the "Push_Token" preference key, the key the vivo and Xiaomi receivers also write.
 * Incoming notification bodies are only logged.
 */
package push;

import android.os.Build;

import application.MyApplication;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import utils.LogcatUtils;
import utils.SPUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // An empty token is skipped, so a previously stored token is not replaced by an empty one.
        if (token.length() != 0) {
            LogcatUtils.d(Build.BRAND + " :" + token);
            SPUtils.getSPUtil(MyApplication.getContext()).putString("Push_Token", token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // data-only messages carry no notification part
        if (message.getNotification() != null) {
            LogcatUtils.d(message.getNotification().getBody());
        }
    }
}
