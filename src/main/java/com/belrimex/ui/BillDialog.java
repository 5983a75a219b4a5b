/*
 * A themed dialog that shows a price and a validity date and forwards its cancel and confirm taps
 * to a callback supplied by the caller. The constructor only stores the values. onCreate writes
 * them into the views, and the framework runs it when the dialog is first shown.
 */
package com.belrimex.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrimex.kd.app.R;

public class BillDialog extends Dialog {
    private Context context;
    private String date;
    private String price;

    private AlertDialog alertDialog;
    public BillDialog(Context context, int theme,String date, String price) {
        super(context,theme);
        this.context=context;
        this.date=date;
        this.price=price;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popwin_bill);//这里是把弹窗的布局文件申明上

        TextView tv_price=(TextView)findViewById(R.id.tv_billpop_money);
        Button btn_cancel=(Button)findViewById(R.id.btn_billpop_cancle);
        Button btn_confirm=(Button)findViewById(R.id.btn_billpop_judge);
        TextView tv_date=(TextView)findViewById(R.id.tv_billpop_date);


        btn_cancel.setOnClickListener(new clickListener());
        btn_confirm.setOnClickListener(new clickListener());

        tv_price.setText(price);
        // The date is prefixed with a fixed Chinese label meaning validity period.
        tv_date.setText("有效期限："+date);

    }

    public interface ClickListenerInterface {
        public void doCancel();

        public void doConfirm();
    }

    private ClickListenerInterface clickListenerInterface;

    /**
     * Must be set before either button is tapped, because the click handler calls it without a
     * null check.
     */
    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }
    private class clickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Neither branch dismisses the dialog, so the callback is responsible for closing it.
            switch (v.getId()) {
                case R.id.btn_billpop_cancle://取消
                    clickListenerInterface.doCancel();
                    break;
                case R.id.btn_billpop_judge://判断
                    clickListenerInterface.doConfirm();
                    break;
            }
        }
         }

}
