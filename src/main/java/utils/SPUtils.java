/*
 * Reads and writes settings as key/value pairs in the private "config" SharedPreferences file.
 * Each getSPUtil call wraps that same file, so a value put through one instance is seen through
 * any other.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        // MODE_PRIVATE limits the file to this app.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static SPUtils getSPUtil(Context context) {
        return new SPUtils(context);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get right after already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
