package utils;

import android.util.Log;

/**
 * Debug log with the app's tag; safe from any thread.
 */
public class LogcatUtils {
    private static final String TAG = "MrCam";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
