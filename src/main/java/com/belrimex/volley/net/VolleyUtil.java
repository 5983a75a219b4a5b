package com.belrimex.volley.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Type;
import java.util.Map;

public class VolleyUtil {

    private static RequestQueue mRequestQueue;

    public static void initialize(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static <T> void postObjectApi(String url, Map<String, String> params, Type type, ResponseListener<T> listener) {
        mRequestQueue.add(new PostObjectRequest<T>(url, params, type, listener));
    }
}
