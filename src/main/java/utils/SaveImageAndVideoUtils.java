/*
 * Adds a MediaStore entry for a JPEG picture or MP4 video, then copies the file at path into it.
 * Both public methods build the entry's values and share copy for the bytes; the picture's display
 * name comes from fileName, the video's from the last part of its path.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a saved picture or video into the phone's gallery through MediaStore.
 */
public class SaveImageAndVideoUtils {

    public static void insertImage(String path, Context context, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        copy(context, path, context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
    }

    public static void saveVideo(Context context, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // A path ending in "/DID/rec1.mp4" shows in the gallery as rec1.mp4.
        copy(context, path, context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
    }

    /**
     * insert gives no uri when the media store refuses the entry; nothing is copied then.
     */
    private static void copy(Context context, String path, Uri uri) {
        if (uri == null) {
            return;
        }
        // openOutputStream writes into the new entry; both streams close whether the copy ends or
        // fails.
        try (InputStream in = new FileInputStream(path); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // A failed copy is only logged, and the entry inserted before it stays in the media
            // store.
            e.printStackTrace();
        }
    }
}
