/*
 * Untitled dialog with the loading layout that touches outside do not close.
 */
package com.belrimex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.belrimex.kd.app.R;

/** 加载中对话框 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// Title removal must come before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		setCanceledOnTouchOutside(false);
	}
}
