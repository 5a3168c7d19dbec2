// Stand-in for the KJFrame HTTP client: POSTs form or multipart bodies with HttpURLConnection
// on a background thread and answers on the main thread.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class KJHttp {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void post(final String url, final HttpParams params, final HttpCallBack callBack) {
        // Each call starts its own Thread, unlike the library, which runs requests through its
        // request queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String msg;
                try {
                    String boundary = "----kjh" + System.nanoTime();
                    final byte[] body = params.files.isEmpty() ? form(params) : multipart(params, boundary);
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    conn.setRequestProperty("Content-Type", params.files.isEmpty()
                            ? "application/x-www-form-urlencoded; charset=UTF-8"
                            : "multipart/form-data; boundary=" + boundary);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onLoading(body.length, body.length);
                        }
                    });
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    msg = in == null ? conn.getResponseMessage() : new String(readAll(in), "UTF-8");
                    conn.disconnect();
                    if (status >= 200 && status < 300) {
                        deliver(callBack, 0, msg);
                        return;
                    }
                    code = status;
                } catch (Exception e) {
                    msg = String.valueOf(e.getMessage());
                }
                deliver(callBack, code, msg);
            }
        }).start();
    }

    private void deliver(final HttpCallBack callBack, final int code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess(msg);
                } else {
                    callBack.onFailure(code, msg);
                }
            }
        });
    }

    private static byte[] form(HttpParams params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : params.texts) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(kv[0], "UTF-8")).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    private static byte[] multipart(HttpParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] kv : params.texts) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + kv[1] + "\r\n").getBytes("UTF-8"));
        }
        for (Object[] kf : params.files) {
            File f = (File) kf[1];
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kf[0] + "\"; filename=\""
                    + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            out.write(readAll(new FileInputStream(f)));
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
