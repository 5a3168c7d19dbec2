/*
 * Draws a fresh four-character captcha picture on each createBitmap call and keeps its text in a
 * shared singleton. getCode returns the last code drawn, or an empty string before the first call.
 */
package com.project.electrician.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

// Picture captcha: 4 random letters/digits with noise lines.
public class Code {
    private static final char[] CHARS = "0123456789abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 100, HEIGHT = 40, LENGTH = 4, LINES = 4;
    private static Code instance;
    private final Random random = new Random();
    private String code = "";

    public static synchronized Code getInstance() {
        if (instance == null) {
            instance = new Code();
        }
        return instance;
    }

    public Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(0xffeeeeee);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(26);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            // Characters sit 22 px apart from x = 10 (10, 32, 54, 76), and each baseline is
            // jittered between 28 and 34.
            canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * 22, 28 + random.nextInt(7), paint);
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            // Noise lines join random points inside the 100×40 bitmap and are drawn over the text.
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bmp;
    }

    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, so colours stay darker than the 0xee background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
