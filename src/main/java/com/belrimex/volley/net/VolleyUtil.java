/*
 * Keeps one process-wide Volley RequestQueue built from the application context and posts form
 * parameters through it as a PostObjectRequest carrying the target Type and listener. initialize
 * must run before postObjectApi, or mRequestQueue is still null.
 */
package com.belrimex.volley.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class VolleyUtil {

    private static RequestQueue mRequestQueue;

    public static void initialize(Context context) {
        if (mRequestQueue == null) {
            // The application context keeps the queue from holding on to an Activity for its
            // lifetime.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static <T> void postObjectApi(String url, Map<String, String> params, Type type, ResponseListener<T> listener) {
        Map<String, String> sent = new HashMap<String, String>();// 未登录时user_id、token为null，不发送
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                sent.put(e.getKey(), e.getValue());
            }
        }
        mRequestQueue.add(new PostObjectRequest<T>(url, sent, type, listener));
    }
}
