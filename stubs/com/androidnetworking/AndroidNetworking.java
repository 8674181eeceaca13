// Stand-in for Fast Android Networking: a form-encoded POST sent with HttpURLConnection on a
// background thread; the answer (2xx body, or an ANError) is delivered on the main thread.
package com.androidnetworking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class AndroidNetworking {
    /**
     * This stub does nothing here, unlike Fast Android Networking, whose initialize sets up the
     * shared client that later requests use.
     */
    public static void initialize(Context context) {
    }

    public static PostRequestBuilder post(String url) {
        return new PostRequestBuilder(url);
    }

    public static class PostRequestBuilder {
        private final String url;
        private final StringBuilder body = new StringBuilder();

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            try {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body.toString());
        }
    }

    public static class ANRequest {
        private final String url;
        private final String body;

        ANRequest(String url, String body) {
            this.url = url;
            this.body = body;
        }

        public void getAsString(StringRequestListener listener) {
            Handler main = new Handler(Looper.getMainLooper());
            // Each request runs on a new thread of its own with HttpURLConnection, unlike the
            // library, which sends requests through OkHttp.
            new Thread(() -> {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    int code = conn.getResponseCode();
                    if (code < 200 || code > 299) {
                        conn.disconnect();
                        main.post(() -> listener.onError(new ANError("HTTP " + code, code)));
                        return;
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
                    }
                    String response = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                    main.post(() -> listener.onResponse(response));
                } catch (IOException e) {
                    main.post(() -> listener.onError(new ANError(e.toString(), 0)));
                }
            }).start();
        }
    }
}
