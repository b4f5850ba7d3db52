/*
 * Sends the same requests as VollyUtil.request but without the Authorization header; its
 * constructor writes the same static handler, so constructing either class redirects the results
 * of both.
 */
package com.jalletia.merchant.utils;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;

import java.util.Map;

/**
 * Volley请求（不带token），与VollyUtil共用同一个handler
 */
public class VollyUtilNormal {

    public VollyUtilNormal(Handler handler) {
        VollyUtil.handler = handler;
    }

    public static void VollyGet(String path, Context context, int what) {
        VollyUtil.request(Request.Method.GET, path, context, what, null, false);
    }

    public static void VollyPost(String path, Context context, int what, Map<?, ?> map) {
        VollyUtil.request(Request.Method.POST, path, context, what, map, false);
    }
}
