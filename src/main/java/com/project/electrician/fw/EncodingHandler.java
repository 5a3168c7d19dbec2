/*
 * Renders text as a square QR code bitmap with high error correction and UTF-8 encoding, and
 * optionally draws a logo over the centre.
 */
package com.project.electrician.fw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class EncodingHandler {
    // QR code of size x size px; the logo covers a fifth of the side in the centre (level H keeps it readable).
    public static Bitmap createQRCode(String text, Bitmap logo, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of one module keeps the quiet border thin.
        hints.put(EncodeHintType.MARGIN, 1);
        // A WriterException for text that cannot be encoded passes to the caller.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        // Sizes are read back from the matrix because the writer can return a larger matrix than
        // requested when size is too small for the code.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The fill is row-major: set modules become opaque black and the rest opaque
                // white.
                pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        if (logo != null) {
            // half is a tenth of the shorter side. Example: size 500 gives half 50, so the logo
            // fills a 100 by 100 px square from 200 to 300 on both axes.
            int half = Math.min(w, h) / 10;
            Rect dst = new Rect(w / 2 - half, h / 2 - half, w / 2 + half, h / 2 + half);
            // A null source rect draws the whole logo scaled into dst.
            new Canvas(bmp).drawBitmap(logo, null, dst, null);
        }
        return bmp;
    }
}
