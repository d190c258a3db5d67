// Stand-in for the media selector library (not served): a dialog listing the phone's images (MediaStore, newest
// first) in a grid drawn through the registered ImageLoader; a tap closes it and returns that file's path.
// Only the form the app asks for is offered: a single pick with no camera entry.
package com.devil.library.media;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.devil.library.media.common.ImageLoader;
import com.devil.library.media.listener.OnSelectMediaListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaSelectorManager {
    private static final MediaSelectorManager instance = new MediaSelectorManager();
    private ImageLoader imageLoader;

    public static MediaSelectorManager getInstance() {
        return instance;
    }

    public void initImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public static ListConfig.Builder getDefaultListConfigBuilder() {
        return new ListConfig.Builder();
    }

    public static class ListConfig {
        public static class Builder {
            /** Only single select is offered. */
            public Builder multiSelect(boolean multiSelect) {
                return this;
            }

            /** No camera entry is offered. */
            public Builder needCamera(boolean needCamera) {
                return this;
            }

            /**
             * Returns an empty ListConfig, so none of the builder's choices reach the picker, and
             * openSelectMediaWithConfig ignores config as well.
             */
            public ListConfig build() {
                return new ListConfig();
            }
        }
    }

    /**
     * Shows a Dialog over the caller instead of starting the library's own selector Activity, and
     * lists images only, queried on the calling thread before the grid appears.
     */
    public static void openSelectMediaWithConfig(final Activity activity, ListConfig config, final OnSelectMediaListener listener) {
        final List<String> paths = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        final int size = activity.getResources().getDisplayMetrics().widthPixels / 3;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(activity);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                instance.imageLoader.displayImage(activity, paths.get(position), imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                listener.onSelectMedia(Collections.singletonList(paths.get(position)));
            }
        });
        dialog.setContentView(grid);
        dialog.show();
    }
}
