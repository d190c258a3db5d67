// Stand-in for the media selector library (not served): how the picker draws a thumbnail, supplied by the app.
package com.devil.library.media.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
