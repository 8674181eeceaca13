// Stand-in for LowCostVideo: fetches a page off the main thread and reports each distinct .mp4 link
// in it, with its WIDTHxHEIGHT as quality and the page's cookies; results come on the main thread.
package com.htetznaing.lowcostvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.htetznaing.lowcostvideo.Model.XModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LowCostVideo {
    private static final Pattern MP4 = Pattern.compile("https?://[^\"'\\s<>]+?\\.mp4[^\"'\\s<>]*");
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnTaskCompleted listener;

    public LowCostVideo(Context context) {
    }

    public void onFinish(OnTaskCompleted listener) {
        this.listener = listener;
    }

    /**
     * Only scans one fetched page for .mp4 links; the real library uses site-specific extractors
     * for the hosts it supports.
     */
    public void find(String url) {
        new Thread(() -> {
            ArrayList<XModel> list = new ArrayList<>();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                int code = conn.getResponseCode();
                if (code >= 200 && code <= 299) {
                    String cookie = null;
                    List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
                    if (setCookies != null && !setCookies.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (String c : setCookies) {
                            if (sb.length() > 0) sb.append("; ");
                            sb.append(c.split(";", 2)[0].trim());
                        }
                        cookie = sb.toString();
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
                    }
                    LinkedHashSet<String> links = new LinkedHashSet<>();
                    Matcher m = MP4.matcher(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    while (m.find()) links.add(m.group().replace("&amp;", "&"));
                    for (String link : links) {
                        XModel x = new XModel();
                        x.url = link;
                        x.cookie = cookie;
                        Matcher s = SIZE.matcher(link);
                        x.quality = s.find() ? s.group() : "";
                        list.add(x);
                    }
                }
                conn.disconnect();
            } catch (IOException e) {
                list.clear();
            }
            OnTaskCompleted l = listener;
            if (l == null) return;
            main.post(() -> {
                if (list.isEmpty()) l.onError();
                else l.onTaskCompleted(list, list.size() > 1);
            });
        }).start();
    }

    public interface OnTaskCompleted {
        void onTaskCompleted(ArrayList<XModel> vidURL, boolean multiple_quality);

        void onError();
    }
}
