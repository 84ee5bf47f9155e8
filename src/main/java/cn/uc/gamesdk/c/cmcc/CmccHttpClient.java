package cn.uc.gamesdk.c.cmcc;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cn.uc.gamesdk.log.UCLogger;

/**
 * Plain GET with a given user agent for the CMCC pages; keeps the last HTTP status (-1 when no
 * answer came).
 */
public class CmccHttpClient {
    private static final String TAG = "CmccHttpClient";
    private static final int TIMEOUT_MS = 30000;

    private final String userAgent;
    private int statusCode = -1;

    public CmccHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Returns the body as text (null when no answer came); redirects are followed.
     */
    public String get(String url, HashMap<String, String> headers) {
        statusCode = -1;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            if (userAgent != null && userAgent.length() > 0) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            statusCode = conn.getResponseCode();
            InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                return "";
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            UCLogger.logWarnWithException(TAG, "get", url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public int getStatusCode() {
        return statusCode;
    }
}
