/*
 * Binds each OrderInfo into a row through the convert hook, filling labelled text fields from the
 * order and styling the status icon, status color and pay label by whether the order is stopped. A
 * delete control in each row forwards the row position to an optional OnDeleteListioner, leaving
 * the removal itself to whoever registered it.
 */
package com.belrimex.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.kd.app.R;
import com.belrimex.kd.bean.OrderInfo;
import com.belrimex.ui.OnDeleteListioner;

import java.util.List;

public class DeleteOrderAdapter extends CommonAdapter<OrderInfo> {
    /**
     * Null until set; while null, the delete control does nothing.
     */
    private OnDeleteListioner mOnDeleteListioner;

    public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
        this.mOnDeleteListioner = mOnDeleteListioner;
    }

    public DeleteOrderAdapter(Context context, List mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, OrderInfo item) {

        helper.setText(R.id.tv_ordarl_appearance, item.getBreaks());
        helper.setText(R.id.tv_ordarl_cometime, "维修时间：" + item.getRepairTime());
        helper.setText(R.id.tv_ordarl_ordtime, "订单日期：" + item.getOrderTime());

        helper.setText(R.id.tv_ordalr_state, item.getStatusName());
        helper.setText(R.id.tv_ordarl_seller, "商家：" + item.getMerchantName());
        helper.setText(R.id.tv_ordarl_servicetype, "服务类别：" + item.getServiceName());
        // An isStop of "1" marks a stopped order: status text goes low gray and the pay label is
        // hidden, with the tklb_ytk icon for the refund-succeeded and order-terminated statuses
        // and the close icon for any other status. getIsStop and getStatusName must be non-null,
        // or equals and the string switch throw NullPointerException.
        if (item.getIsStop().equals("1")) {

            switch (item.getStatusName()) {
                case "退款成功":
                case "订单已终止":
                    ((ImageView) helper.getView(R.id.iv_ordadr_status)).setImageResource(R.drawable.tklb_ytk);
                    ((TextView) helper.getView(R.id.tv_ordalr_state)).setTextColor(mContext.getResources().getColor(
                            R.color.text_lowgray));
                    helper.getView(R.id.tv_ordalr_pay).setVisibility(View.INVISIBLE);
                    break;
                default:
                    ((ImageView) helper.getView(R.id.iv_ordadr_status)).setImageResource(R.drawable.close);
                    ((TextView) helper.getView(R.id.tv_ordalr_state)).setTextColor(mContext.getResources().getColor(
                            R.color.text_lowgray));
                    helper.getView(R.id.tv_ordalr_pay).setVisibility(View.INVISIBLE);
                    break;
            }

        } else {
            // Orders not stopped get the running icon, black status text and a visible pay label,
            // undoing any stopped styling left on a reused row.
            helper.setImageResource(R.id.iv_ordadr_status, R.drawable.zhixing_small);
            ((TextView) helper.getView(R.id.tv_ordalr_state)).setTextColor(mContext.getResources().getColor(
                    R.color.black));
            helper.getView(R.id.tv_ordalr_pay).setVisibility(View.VISIBLE);
        }
        // Status code "190" labels the amount as the total price, any other code as already paid;
        // e.g. code "190" with 80 gives 总价80元.
        String payLabel = item.getStatusCode().equals("190")? "总价":"已支付";
        helper.setText(R.id.tv_ordalr_pay, payLabel + item.getPayMoneys() + "元");
        helper.setText(R.id.tv_ordarl_person, "师傅：" + item.getMasterName());


        // The position is copied when the row is bound, so the listener reports the index the row
        // had at that moment.
        final int pos = helper.getPosition();
        TextView deleteButton = helper.getView(R.id.delete_action);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mOnDeleteListioner != null) {
                    mOnDeleteListioner.onDelete(pos);
                }
            }
        });
    }

}
