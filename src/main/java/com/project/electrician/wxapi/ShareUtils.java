/*
 * Re-encodes a bitmap as JPEG until the byte count fits under LIMIT, leaving the caller's bitmap
 * untouched.
 */
package com.project.electrician.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShareUtils {
    private static final int LIMIT = 32 * 1024;

    // JPEG under 32 KB (WeChat's thumb limit): lower the quality first, then shrink the picture.
    public static byte[] bitmap2BytesLess32K(Bitmap bitmap) {
        Bitmap current = bitmap;
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        current.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() >= LIMIT) {
            // Quality steps through 90, 70, 50 and 30; from 30 on, each further pass scales both
            // sides to 70 %.
            if (quality > 30) {
                quality -= 20;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(current,
                        Math.max(1, current.getWidth() * 7 / 10), Math.max(1, current.getHeight() * 7 / 10), true);
                // Only intermediate copies are recycled, never the caller's bitmap.
                if (current != bitmap) {
                    current.recycle();
                }
                current = smaller;
            }
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (current != bitmap) {
            current.recycle();
        }
        return out.toByteArray();
    }
}
