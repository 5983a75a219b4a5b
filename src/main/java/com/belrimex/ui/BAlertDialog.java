/*
 * Builds a custom-layout alert dialog that is already on screen when its constructor returns and
 * is then filled in through chained setters. All three clickable views share one listener, which
 * dismisses the dialog and then forwards the click to the caller listener matching the view's id.
 * The warn flag is one-shot state that the next setMessage call reads and clears, so setWarn must
 * come before setMessage.
 */
package com.belrimex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.kd.app.R;

public class BAlertDialog {
    private AlertDialog alertDialog;
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View.OnClickListener positiveClickListener;
    private View.OnClickListener negativeButtonClickListener;
    private View.OnClickListener xOnclickListener;
    private ImageView iv_x;
    private LinearLayout layout_btns;
    private boolean isWarn = false;

    public BAlertDialog(Context context) {
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // show() runs before setContentView because an AlertDialog installs its own layout when
        // first shown, and that layout would otherwise replace the custom one.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.balertdialog);
        window.setBackgroundDrawableResource(R.drawable.bg_trans);
        titleView = (TextView) window.findViewById(R.id.title);
        messageView = (TextView) window.findViewById(R.id.message);
        positiveButton = (Button) window.findViewById(R.id.ok);
        negativeButton = (Button) window.findViewById(R.id.no);
        // onClickListener is a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        positiveButton.setOnClickListener(onClickListener);
        negativeButton.setOnClickListener(onClickListener);
        iv_x = (ImageView) window.findViewById(R.id.iv_x);
        iv_x.setOnClickListener(onClickListener);
        layout_btns = (LinearLayout) window.findViewById(R.id.layout_btns);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissal comes first and happens whether or not a listener is set, so a button
            // without a listener just closes the dialog. At most one branch matches because each
            // branch tests a different view id.
            alertDialog.dismiss();
            if (positiveClickListener != null && v.getId() == R.id.ok) {
                positiveClickListener.onClick(v);
            }
            if (negativeButtonClickListener != null && v.getId() == R.id.no) {
                negativeButtonClickListener.onClick(v);
            }
            if (xOnclickListener != null && v.getId() == R.id.iv_x) {
                xOnclickListener.onClick(v);
            }
        }
    };

    public BAlertDialog setTitle(int resId) {
        titleView.setText(resId);

        return this;
    }

    public BAlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public BAlertDialog setMessage(int resId) {
        messageView.setText(resId);
        // The default title background is applied on every call, and a set isWarn replaces it and
        // clears the flag. For example, setWarn(true); setMessage(a); setMessage(b) gives the
        // warning background for a but the default background for b.
        titleView.setBackgroundResource(R.drawable.dialog_top_tishi);
        if (isWarn) {
            titleView.setBackgroundResource(R.drawable.dialog_top_y);
            isWarn = false;
        }
        return this;
    }

    public BAlertDialog setMessage(String message) {
        messageView.setText(message);
        titleView.setBackgroundResource(R.drawable.dialog_top_tishi);
        if (isWarn) {
            titleView.setBackgroundResource(R.drawable.dialog_top_y);
            isWarn = false;
        }
        return this;
    }

    public BAlertDialog setPositiveButton(String text,
                                          View.OnClickListener listener) {
        // Because the negative button is hidden here, a two-button dialog needs setNegativeButton
        // called after setPositiveButton; the reverse order leaves only the positive button.
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(text);
        positiveClickListener = listener;
        positiveButton.setOnClickListener(onClickListener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public BAlertDialog setPositiveButton(int resId,
                                          View.OnClickListener listener) {
        negativeButton.setVisibility(View.GONE);
        positiveButton.setText(resId);
        positiveClickListener = listener;
        positiveButton.setOnClickListener(onClickListener);
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public BAlertDialog setNegativeButton(String text,
                                          View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButtonClickListener = listener;
        negativeButton.setOnClickListener(onClickListener);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public BAlertDialog setNegativeButton(int resId,
                                          View.OnClickListener listener) {
        negativeButton.setText(resId);
        negativeButtonClickListener = listener;
        negativeButton.setOnClickListener(onClickListener);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The constructor already wired the icon to the shared listener, so it dismisses the dialog
     * even when listener is null.
     */
    public BAlertDialog setXbutton(View.OnClickListener listener) {
        xOnclickListener = listener;
        iv_x.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Hides the whole button row, including any buttons made visible by earlier setter calls.
     */
    public BAlertDialog noButton() {
        layout_btns.setVisibility(View.GONE);
        return this;
    }

    /**
     * Returns void, so it cannot be chained; it takes effect only if called before setMessage.
     */
    public void setWarn(boolean isWarn) {
        this.isWarn = isWarn;
    }

    /**
     * Needed only to re-show the dialog after a dismissal, since the constructor already shows it.
     */
    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    public boolean isShowing() {
        return alertDialog.isShowing();
    }
}
