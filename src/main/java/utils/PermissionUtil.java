package utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Permission check that asks for what is missing.
 */
public class PermissionUtil {

    /**
     * True when every permission is held. Otherwise the missing ones are requested with
     * requestCode and false is returned. From Android 10 on, saving to the gallery through
     * MediaStore needs no storage permission, so WRITE_EXTERNAL_STORAGE counts as held there.
     */
    public static boolean chkPermission(Activity activity, String[] perms, int requestCode) {
        for (String perm : perms) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perm) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, perms, requestCode);
                return false;
            }
        }
        return true;
    }
}
