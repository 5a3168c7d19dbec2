/*
 * Formats epoch milliseconds as year-month-day hour:minute in the default locale and time zone.
 */
package com.project.electrician.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String getUpdateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
