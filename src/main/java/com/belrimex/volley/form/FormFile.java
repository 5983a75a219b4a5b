/*
 * Holds the value, name and MIME type of one upload form field.
 */
package com.belrimex.volley.form;

/**
 * 上传文件对应的实体类
 * post请求可能需要的参数，如file、action等
 */
public class FormFile {
    private String mValue;
    //对应表单上的文件域的name属性，例如file、action
    private String mName;
    private String mMime;

}
