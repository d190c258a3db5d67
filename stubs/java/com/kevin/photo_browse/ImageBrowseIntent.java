// Stand-in for the photo_browse library (not served): a full-screen viewer of the given images, opened at the given
// position; a tap shows the next image and a tap on the last one (or back) closes it. The Uris are file Uris, as the
// app passes them.
package com.kevin.photo_browse;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class ImageBrowseIntent {
    public static void showUriImageBrowse(Activity activity, final List<Uri> uris, final int position) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(BitmapFactory.decodeFile(uris.get(position).getPath()));
        imageView.setOnClickListener(new View.OnClickListener() {
            int index = position;

            @Override
            public void onClick(View v) {
                if (++index < uris.size()) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(uris.get(index).getPath()));
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(imageView);
        dialog.show();
    }
}
