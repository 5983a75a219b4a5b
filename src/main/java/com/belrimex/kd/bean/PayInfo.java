/*
 * Holds the payment data for one order, with order ID, amount due and trade number, all as strings
 * that Gson binds through @Expose; it has no logic beyond plain getters and setters.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PayInfo implements Serializable
{
    @Expose private String order_id;
    /**
     * need_money is text, so callers must parse it before any arithmetic and handle null.
     */
    @Expose private String need_money;
    @Expose private String out_trade_no;

    public String getOutTradeNo()
    {
        return out_trade_no;
    }

    public void setOutTradeNo( String out_trade_no )
    {
        this.out_trade_no = out_trade_no;
    }

    public String getOrderId()
    {
        return order_id;
    }

    public void setOrderId( String order_id )
    {
        this.order_id = order_id;
    }

    public String getNeedMoney()
    {
        return need_money;
    }

    public void setNeedMoney( String need_money )
    {
        this.need_money = need_money;
    }
}
