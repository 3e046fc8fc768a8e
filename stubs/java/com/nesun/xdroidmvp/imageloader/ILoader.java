// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

/** Loads an image file into a view: the placeholder first, the decoded file, or the error image. */
public class ILoader {
    public void loadFile(ImageView target, File file, Options options) {
        if (options.scaleType != null) target.setScaleType(options.scaleType);
        if (options.loadingResId != 0) target.setImageResource(options.loadingResId);
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
        } else if (options.loadErrorResId != 0) {
            target.setImageResource(options.loadErrorResId);
        }
    }

    public static class Options {
        final int loadingResId;
        final int loadErrorResId;
        ImageView.ScaleType scaleType;

        public Options(int loadingResId, int loadErrorResId) {
            this.loadingResId = loadingResId;
            this.loadErrorResId = loadErrorResId;
        }

        public Options scaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }
    }
}
