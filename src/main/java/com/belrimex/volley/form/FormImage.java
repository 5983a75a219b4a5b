/*
 * Holds an image to upload with a file name made from the current time in milliseconds plus
 * ".png", fixed at construction.
 */
package com.belrimex.volley.form;

import android.graphics.Bitmap;

/**
 * 上传图片对应的实体类
 */
public class FormImage {
    private Bitmap mBitmap;
    private String mFileName;

    public FormImage(Bitmap bitmap) {
        this.mBitmap = bitmap;
        this.mFileName = System.currentTimeMillis() + ".png";
    }

    public String getFileName() {
        return mFileName;
    }
}
