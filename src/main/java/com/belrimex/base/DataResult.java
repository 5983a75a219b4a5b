/*
 * Generic response wrapper holding a status code, a message and a payload of type T; it has only
 * getters, so its fields are filled by reflection such as Gson's.
 */
package com.belrimex.base;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DataResult<T> implements Serializable {
    @Expose private int status;
    @Expose private String msg;
    @Expose private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
