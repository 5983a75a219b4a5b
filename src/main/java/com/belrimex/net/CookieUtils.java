/*
 * Holds one shared cookie store for Apache HttpClient requests and wraps it in request contexts.
 */
package com.belrimex.net;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class CookieUtils {

    private static CookieStore cookieStore = new BasicCookieStore();

    public static CookieStore getCookie() {
        return cookieStore;
    }

    public static void setCookie(CookieStore store) {
        cookieStore = store;
    }

    /** 换一个新的空存储（旧的可能正被HttpClient使用） */
    public static void clearCookie() {
        cookieStore = new BasicCookieStore();
    }

    public static HttpContext getHttpContext() {
        // The context captures the store current at this moment; after clearCookie or setCookie,
        // contexts made earlier keep using the old store.
        HttpContext context = new BasicHttpContext();
        context.setAttribute(HttpClientContext.COOKIE_STORE, cookieStore);
        return context;
    }
}
