/*
 * Starts an activity of the given class, adding any extras; the two-argument form passes none.
 */
package com.project.electrician.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SwitchPageHelper {
    public static void startOtherActivityInRight(Context context, Class<?> cls) {
        startOtherActivityInRight(context, cls, null);
    }

    public static void startOtherActivityInRight(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A context that is not an Activity, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
