/*
 * Resolves the server base URL once, at class load, and joins relative API paths onto it.
 */
package com.jalletia.merchant.utils;

/**
 * 服务器地址，取系统属性 jalletia.url（以"/"结尾）
 */
public class JalletiaHttpUtil {
    private static final String URL = System.getProperty("jalletia.url", "http://127.0.0.1:8080/");
    public static String HTTP_URL = URL.endsWith("/") ? URL : URL + "/";
    public static String HTTP_IMAGE_URL = HTTP_URL;

    //接口路径拼到服务器地址后，开头的"/"去掉
    public static String url(String path) {
        // "/api/x" and "api/x" both yield the base followed by api/x.
        return HTTP_URL + (path.startsWith("/") ? path.substring(1) : path);
    }
}
