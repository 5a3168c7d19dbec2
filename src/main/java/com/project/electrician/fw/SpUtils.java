/*
 * Saves the login JSON under key login_info in the private login_info preferences. apply writes it
 * to disk in the background.
 */
package com.project.electrician.fw;

import android.content.Context;

public class SpUtils {
    public static void saveLoginInfoToSp(Context context, String json) {
        context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
                .putString("login_info", json).apply();
    }
}
