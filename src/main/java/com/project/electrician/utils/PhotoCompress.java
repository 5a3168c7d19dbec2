/*
 * Decodes a photo file at a power-of-two reduction chosen from the size in its header.
 */
package com.project.electrician.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoCompress {
    private static final int MAX_SIDE = 800;

    // Decodes the file subsampled so that no side exceeds about MAX_SIDE; null if unreadable.
    public static Bitmap getBitmapFromFilePath(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample while halving once more would still leave a side of at least
        // MAX_SIDE: 3264×2448 gives 2, then 4, and stops because 3264/8 = 408.
        while (opts.outWidth / (sample * 2) >= MAX_SIDE || opts.outHeight / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
