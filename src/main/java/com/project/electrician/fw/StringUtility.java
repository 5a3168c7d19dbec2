/*
 * String helpers for a null-or-empty check, Gson serialization and path joining.
 */
package com.project.electrician.fw;

import com.google.gson.Gson;

public class StringUtility {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String toJSONString(Object o) {
        return new Gson().toJson(o);
    }

    // Joins with exactly one '/' between base and rel.
    public static String CombinePath(String base, String rel) {
        // Null parts count as empty. Example: a/ and /b join to a/b, and two nulls give just a
        // slash.
        String b = base == null ? "" : base;
        String r = rel == null ? "" : rel;
        while (b.endsWith("/")) {
            b = b.substring(0, b.length() - 1);
        }
        while (r.startsWith("/")) {
            r = r.substring(1);
        }
        return b + "/" + r;
    }
}
