/*
 * Extends the response listener with a callback that receives raw string data.
 */
package com.belrimex.volley.net;

public interface DataResponseListener<T> extends ResponseListener<T>{
    void postData(String data);
}
