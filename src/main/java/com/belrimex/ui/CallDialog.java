/*
 * Shows a confirmation dialog with a phone number as soon as it is constructed and places the call
 * directly if the user confirms. Both buttons share one listener, which dismisses the dialog
 * before acting on the button's id.
 */
package com.belrimex.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belrimex.kd.app.R;

public class CallDialog {
    private AlertDialog dialog;
    private Context context;
    private String phone;
    TextView tv_phone;
    Button btn_call_yes,btn_call_no;
    public CallDialog(Context context, String phone) {
        this.context = context;
        this.phone=phone;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        // Shown before setContentView so that the AlertDialog's own layout, installed on first
        // show, does not replace the custom one.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.call_dialog);
        tv_phone=(TextView) window.findViewById(R.id.tv_call_phone);
        tv_phone.setText(phone);
        btn_call_yes=(Button) window.findViewById(R.id.btn_call_yes);
        btn_call_no=(Button) window.findViewById(R.id.btn_call_no);
        btn_call_yes.setOnClickListener(onClickListener);
        btn_call_no.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            switch (v.getId()){
                case R.id.btn_call_yes:
                    // ACTION_CALL dials without a further confirmation step and needs the
                    // CALL_PHONE permission. A phone value of 5551234 yields the URI tel:5551234.
                    Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
                    context.startActivity(intent);
                    break;
                // No action beyond the dismissal above.
                case R.id.btn_call_no:
                    break;
            }
        }

    };

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
