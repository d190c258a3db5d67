package push;

import android.os.Build;

import application.MyApplication;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import utils.LogcatUtils;
import utils.SPUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        if (s.length() != 0) {
            LogcatUtils.d(Build.BRAND + " :" + s);
            SPUtils.getSPUtil(MyApplication.getContext()).putString("Push_Token", s);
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
