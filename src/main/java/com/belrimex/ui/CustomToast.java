/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.belrimex.ui;

import android.widget.Toast;

import com.belrimex.application.BaseApplication;

public class CustomToast {

    public static void show(String text) {
        Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
