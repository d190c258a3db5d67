/*
 * Shows short and long toasts with an application context stored by initToast, which must run
 * before any toast call because the field is null until then.
 */
package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts through the application context, posted to the main thread so any thread may call them.
 */
public class ToastUtils {
    /**
     * An application context, so holding it in a static field keeps no activity alive.
     */
    private static Context context;

    public static void initToast(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void shortToast(int resId) {
        // The string is looked up on the caller's thread; only showing it is posted.
        show(context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void shortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void longToast(int resId) {
        show(context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // makeText runs on the main thread because of the post above.
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
