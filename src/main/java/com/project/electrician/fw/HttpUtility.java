/*
 * A singleton helper that adds one URL-encoded query parameter to a URL, replacing the key's
 * existing value if it has one.
 */
package com.project.electrician.fw;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtility {
    private static HttpUtility single;

    public static synchronized HttpUtility getSingle() {
        if (single == null) {
            single = new HttpUtility();
        }
        return single;
    }

    // Adds key=value to the query; an existing value of key is replaced.
    public String appendQueryString(String url, String key, String value) {
        // Key and value are URL-encoded as UTF-8, and a null value becomes empty, giving key=.
        String pair = encode(key) + "=" + encode(value == null ? "" : value);
        int q = url.indexOf('?');
        if (q < 0) {
            return url + "?" + pair;
        }
        StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
        boolean replaced = false;
        // Empty segments from a double or trailing ampersand are dropped.
        for (String part : url.substring(q + 1).split("&")) {
            if (part.length() == 0) {
                continue;
            }
            // The encoded key matches with a value or as a bare flag. Every match is replaced, so
            // duplicate keys all take the new value.
            if (part.startsWith(encode(key) + "=") || part.equals(encode(key))) {
                part = pair;
                replaced = true;
            }
            // An ampersand goes in only once something follows the question mark. Example:
            // a?x=1&k=2 with k and 3 gives a?x=1&k=3, and a plain a gives a?k=3.
            sb.append(sb.length() > q + 1 ? "&" : "").append(part);
        }
        if (!replaced) {
            sb.append(sb.length() > q + 1 ? "&" : "").append(pair);
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
    }
}
