/*
 * Builds a URL-encoded form body from the map, posts it to the path resolved by
 * JalletiaHttpUtil.url, and returns the whole response body decoded as UTF-8. The call blocks on
 * the network, so it has to run off the main thread, where Android throws
 * NetworkOnMainThreadException.
 */
package com.jalletia.merchant.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步表单POST（登录用），出错时也返回服务器的内容
 */
public class HttpLoginUtil {

    public static String post(String path, Map<String, String> map) throws IOException {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes before each pair but the first. For example, a=1 and b=x y give
            // a=1&b=x+y, and pair order follows the map's iteration.
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] body = params.toString().getBytes("UTF-8");
        String url = JalletiaHttpUtil.url(path);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Both timeouts are in milliseconds; exceeding either throws a SocketTimeoutException
            // to the caller.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Giving the exact byte length lets the body stream without buffering.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getResponseCode() >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
            in.close();
            return result.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws.
            connection.disconnect();
        }
    }
}
