/*
 * Sends Volley string requests and hands every outcome back as a Message carrying the caller's
 * what code, for success and failure alike, so only the JSON body tells the cases apart. The
 * target Handler sits in a static field that this constructor and VollyUtilNormal's both
 * overwrite, so a screen constructs one of them with its own handler before sending. request
 * captures that handler when it queues the request. Every entry point funnels into request, which
 * lazily builds one shared RequestQueue, sends the map as form parameters and adds the token
 * header on demand.
 */
package com.jalletia.merchant.utils;

import android.content.Context;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley请求（带token），结果以 handler.obtainMessage(what, body) 发回
 */
public class VollyUtil {
    /**
     * Sent in place of an answer when no response body exists (no connection, timeout, decoding
     * error), shaped like a server reply so callers parse one format.
     */
    private static final String FAIL_JSON = "{\"success\":false,\"msg\":\"网络请求失败\"}";
    private static RequestQueue requestQueue;
    static Handler handler;

    public VollyUtil(Handler handler) {
        VollyUtil.handler = handler;
    }

    public static void VollyGet(String path, Context context, int what) {
        request(Request.Method.GET, path, context, what, null, true);
    }

    public static void VollyPost(String path, Context context, int what, Map<?, ?> map) {
        request(Request.Method.POST, path, context, what, map, true);
    }

    public static void VollyDelete(String path, Context context, int what, Map<?, ?> map) {
        request(Request.Method.DELETE, path, context, what, map, true);
    }

    static void request(int method, String path, Context context, final int what, final Map<?, ?> map,
                        final boolean withToken) {
        // Built once from the application context, so the shared queue does not hold on to
        // whichever activity sent first.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        //请求发出时的handler，之后再 new VollyUtil 不影响本次请求
        final Handler target = handler;
        String url = JalletiaHttpUtil.url(path);
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                target.obtainMessage(what, response).sendToTarget();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String body = FAIL_JSON;
                // An HTTP error status can still carry the server's JSON; forwarding it lets the
                // screen show the server's own message instead of the generic one.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        body = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                target.obtainMessage(what, body).sendToTarget();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // A null map sends no parameters; keys and values go through String.valueOf, so a
                // null value is sent as the text "null".
                if (map != null) {
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        params.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The header is "<token_type> <access_token>" read from preferences when the
                // request runs, so a token saved at login applies to every later request.
                if (withToken) {
                    headers.put("Authorization", AppContext.getInstance().getSharedPreferences().getString("token_type", "")
                            + " " + AppContext.getInstance().getSharedPreferences().getString("access_token", ""));
                }
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes as UTF-8 whatever charset the response declares; a decoding failure
                    // becomes an error with no network response, which the error listener answers
                    // with FAIL_JSON.
                    return Response.success(new String(response.data, "UTF-8"),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new VolleyError(e));
                }
            }
        };
        // 10000 ms timeout, zero retries, backoff 1: a single attempt, so an unreachable server is
        // reported after about ten seconds at most.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(request);
    }
}
