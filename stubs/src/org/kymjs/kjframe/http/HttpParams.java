// Stand-in for the KJFrame request parameters: ordered text fields and file fields.
package org.kymjs.kjframe.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HttpParams {
    public final List<String[]> texts = new ArrayList<String[]>();
    public final List<Object[]> files = new ArrayList<Object[]>();

    public void put(String key, String value) {
        texts.add(new String[]{key, value == null ? "" : value});
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        files.add(new Object[]{key, file});
    }
}
