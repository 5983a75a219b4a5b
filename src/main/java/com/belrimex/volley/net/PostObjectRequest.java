/*
 * A Volley POST request that sends a form parameter map and parses the JSON reply into the Type it
 * was given. It also carries a session cookie across requests. Each reply's Set-Cookie value is
 * stored in preferences by checkSessionCookie. getHeaders then adds it back as a Cookie header
 * through addSessionCookie, so every later request shares that stored state.
 */
package com.belrimex.volley.net;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PostObjectRequest<T> extends Request<T> {
    private Map<String, String> mParams;
    private Type mClazz;
    private ResponseListener mListener;
    private Gson mGson;

    //session
    private static final String SESSION_COOKIE = "sessionid";
    private static final String COOKIE_KEY = "Cookie";
    private static final String SET_COOKIE_KEY = "Set-Cookie";

    private String urlGet="";
    /**
     * The listener is passed to super as the error listener and kept for successful results.
     */
    public PostObjectRequest(String url, Map<String, String> params, Type type, ResponseListener listener) {
        super(Method.POST, url, listener);
        this.mListener = listener;
        mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        mClazz = type;
        urlGet = url;
        setShouldCache(false);//请求不走缓存，取消缓存
        this.mParams=params;
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            Log.d("PostObjectRequest", "这里开始解析数据");
            // Decodes the body with the charset named in the headers. An unsupported charset
            // becomes a ParseError below.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            System.out.println("返回值jsonString："+jsonString);
            Log.d("PostObjectRequest", "response.headers-->Set-Cookie present: " + response.headers.containsKey(SET_COOKIE_KEY));
            // Dates in the JSON are parsed with the pattern "yyyy-MM-dd HH:mm:ss".
            T data = CommonUtils.fromJson(jsonString,mClazz,"yyyy-MM-dd HH:mm:ss");

            //check session cookie
            checkSessionCookie(response.headers);
            // The cookie is saved before success is returned, so a request queued after this reply
            // can send it.
            result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the delivery thread with the parsed object.
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        Log.d("PostObjectRequest", "getHeaders()-->" + headers.size());

        // Volley's default headers map is an immutable empty map, so it is replaced with a HashMap
        // before the cookie is put in.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }
        addSessionCookie(headers);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this map as the POST body.
        return mParams;
    }

    /**
     * Checks the response headers for session cookie and saves it if it finds
     * it.
     *
     * @param headers Response Headers.
     */
    public final void checkSessionCookie(Map<String, String> headers) {
        Log.d("PostObjectRequest", "checkSessionCookie()");
        if (headers.containsKey(SET_COOKIE_KEY)) {
            // Only the single Set-Cookie value in the headers map is seen. An empty value leaves
            // the stored cookie as it is.
            String cookie = headers.get(SET_COOKIE_KEY);
            if (cookie.length() > 0) {
                // Overwrites any earlier cookie under the "Cookies" key.
                PreferencesUtils.setStringPreferences(CommonUtils.SETTING_NAME, "Cookies", cookie);
                Log.d("checkSessionCookie", "cookie saved");
            }
        }
    }

    /**
     * Adds session cookie to headers if exists.
     */
    public final void addSessionCookie(Map<String, String> headers) {
        // The empty default means no cookie has been saved yet, and then no header is added.
        String cookie = PreferencesUtils.getStringPreferences(CommonUtils.SETTING_NAME, "Cookies", "");
        Log.d("PostObjectRequest", "addSessionCookie()-->cookie present: " + (cookie.length() > 0));
        if (cookie.length() > 0) {
            headers.put(COOKIE_KEY, cookie);
        }

    }

}
