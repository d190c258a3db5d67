package utils;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Push registration. PUSH_KEY is the app's push key, sent to a camera with the token.
 */
public class PushUtils {
    public static String PUSH_KEY;

    private static PushUtils instance;

    public static synchronized PushUtils getPushUtils() {
        if (instance == null) {
            instance = new PushUtils();
        }
        return instance;
    }

    /**
     * Asks Firebase for the token and stores it as "Push_Token". Firebase is set up only when the
     * app carries a push configuration; without one there is no token to ask for.
     */
    public void getPushToken(Context context) {
        final Context appContext = context.getApplicationContext();
        if (FirebaseApp.getApps(appContext).isEmpty()) {
            LogcatUtils.d("push: no push service configured");
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful() && task.getResult() != null) {
                    SPUtils.getSPUtil(appContext).putString("Push_Token", task.getResult());
                } else {
                    LogcatUtils.d("push: no token " + task.getException());
                }
            }
        });
    }
}
