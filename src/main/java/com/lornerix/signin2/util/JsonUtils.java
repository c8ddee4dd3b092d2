/*
 * Fetches a URL with a plain HTTP GET and returns the body as text. initHttpClient only forwards
 * to executeHttpGet.
 */
package com.lornerix.signin2.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonUtils {

    /**
     * HTTP GET; returns the body as UTF-8 text and throws IOException when the request fails.
     */
    public static String executeHttpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both timeouts are 10 s, so a stalled server throws SocketTimeoutException instead of
        // blocking the caller.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // On an HTTP error status getInputStream throws IOException, so no error body is returned.
        // disconnect runs whether or not reading succeeds.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public static String initHttpClient(String url) throws IOException {
        return executeHttpGet(url);
    }
}
