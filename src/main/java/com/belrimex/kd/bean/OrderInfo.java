/*
 * Holds one repair order as a flat record of values for Gson to fill from JSON or write back to
 * it. Every field carries @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation still
 * binds all of them. No method computes anything: each getter returns its own field and each
 * setter overwrites it. Nothing here checks that status, prices, refund values or flags agree with
 * each other; that agreement rests entirely on the JSON source. Serializable lets a whole order,
 * including its old_order list, go through Java serialization.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * description:维修订单信息表
 */
public class OrderInfo implements Serializable
{
    @Expose
    private String    order_id;            // 订单ID
    @Expose
    private String    order_code;          // 订单号
    @Expose
    private String    merchant_id;         // 商家ID
    @Expose
    private String    service_id;          // 客服ID
    @Expose
    private String    uapp_id;
    @Expose
    private String    service_name;          // 客服名称
    /**
     * Kept as text, so a missing count leaves null rather than 0, and callers must parse it before
     * any arithmetic.
     */
    @Expose
    private String    mer_count;          // 维修次数
    @Expose
    private String    master_id;
    @Expose
    private String    master_name;

    /**
     * All times in this class are the raw strings from JSON; no parsing, ordering or time zone
     * handling happens here.
     */
    @Expose
    private String    order_time;         // 下单时间
    /**
     * Every money value in this class, from this deposit through total_price to refund_money, is a
     * String. Callers that add or compare amounts must parse them and must handle null or empty
     * text themselves.
     */
    @Expose
    private String    pay_moneys;         // 定金
    @Expose
    private String    breaks;             // 故障描述
    @Expose
    private String    offer_price;        // 报价说明
    @Expose
    private String    repair_price;       // 维修费用
    /**
     * check_price and hardware_price sit beside repair_price as separate amounts. The class never
     * sums them, and total_price is its own field, not derived from these here.
     */
    @Expose
    private String    check_price;
    @Expose
    private String    hardware_price;
    @Expose
    private String    address_id;         // 地址ID 接单和报价
    @Expose
    private String    address;            // 地址 接单和报价
    @Expose
    private String    real_name;          // 用户名
    @Expose
    private String    mobilephone;        // 电话
    @Expose
    private String    appliance_id;       // 维修商品ID
    @Expose
    private String    appliance_address;  // 维修商品地址
    @Expose
    private String    send_type;          // 取件方式
    @Expose
    private String    app_name;           // 商品名称
    @Expose
    private String    brand_name;         // 品牌名称
    @Expose
    private String    app_id;
    @Expose
    private String    barcode;            // 条码
    @Expose
    private String    app_address;        // 商品地址
    @Expose
    private String    brand_id;           // 品牌ID
    @Expose
    private String    out_trade_no;       // 支付单号
    @Expose
    private String    price;              // 商家报价
    @Expose
    private String    total_price;
    @Expose
    private String    repair_id;          // 维修项目ID
    /**
     * An int rather than a String, so a missing JSON value leaves 0, which looks the same as a
     * real score of 0. Gson fails the whole parse if the JSON gives a non-numeric value here.
     */
    @Expose
    private int       comment_score;      // 评分
    @Expose
    private String    status_name;        // 订单状态名
    @Expose
    private String    status_code;        // 订单状态码
    /**
     * Held as a String, so code that branches on the step must compare text or parse it first; a
     * missing value leaves null.
     */
    @Expose
    private String    status_step;        // 用于判断订单进行程度 有取件每步对应着维修流程 每次取出订单项目根据step做相应显示
    @Expose
    private String    logo;               // logo
    @Expose
    private String    offer_time;         // 报价时间
    @Expose
    private String    merchant_name;      // 商家名称
    @Expose
    private String    no_read;            // 阅读状态
    @Expose
    private String    repair_time;        // 取件时间
    /**
     * Latitude and longitude are strings with no range check. A caller building a map position
     * must parse both and handle null.
     */
    @Expose
    private String    lat;                // 纬度
    @Expose
    private String    lng;                // 经度
    @Expose
    private String    created_at;         // 创建订单时间
    @Expose
    private String    app_msg;            // 描述
    @Expose
    private String    comment_msg;
    @Expose
    private String    modify_time;
    /**
     * An int flag, so an absent JSON value reads as 0. The class gives the values no meaning of
     * its own.
     */
    @Expose
    private int       is_paid;
    @Expose
    private String    remark;
    @Expose
    private String    advance_price;
    @Expose
    private String    pause_msg;

    /**
     * Unlike is_paid and is_mer_agree, this flag is a String. Tests on it must compare text rather
     * than ints, and null is possible when the key is absent.
     */
    @Expose
    private String    is_stop;
    @Expose
    private String    deny_reason;


    /**
     * Another int flag with 0 as its absent default. It groups with the refund fields that follow,
     * which are all Strings.
     */
    @Expose
    private int    is_mer_agree;
    /**
     * The four refund values are independent strings. Nothing here ties refund_money to pay_moneys
     * or total_price, nor refund_time to the other times.
     */
    @Expose
    private String    refund_money;
    @Expose
    private String    refund_reason;
    @Expose
    private String    refund_type;
    @Expose
    private String    refund_time;


    /**
     * The merchant and master numbers are kept apart from mobilephone. None of the three is
     * validated or normalised here.
     */
    @Expose
    private String    merchant_phone;
    @Expose
    private String    master_phone;


    //支付方式 （线上/线下）

    @Expose
    private int    is_cash_pay;
    //发票号
    @Expose
    private String    invoice;
    //发票图片
    @Expose
    private String    invoice_pic;


    //保修相关
    @Expose
    private int protect_id;
    /**
     * buy_time and buy_address follow protect_id in the warranty group. Each is left null when its
     * JSON key is absent.
     */
    @Expose
    private String buy_time;
    @Expose
    private String buy_address;
    /**
     * When the JSON lacks this key the list stays null, so callers must check for null before
     * iterating. For Java serialization of an order to succeed, every OldOrderInfo in it must
     * itself be serializable.
     */
    @Expose
    private ArrayList<OldOrderInfo> old_order;

    /**
     * Returns 0 when the JSON carried no is_cash_pay value, because that is the int default.
     */
    public int getIsCashPay()
    {
        return is_cash_pay;
    }

    public void setIsCashPay( int is_cash_pay )
    {
        this.is_cash_pay = is_cash_pay;
    }

    public String getMerchantPhone ()
    {
        return merchant_phone;
    }

    public void setMerchantPhone ( String merchant_phone )
    {
        this.merchant_phone = merchant_phone;
    }

    public String getMasterPhone ()
    {
        return master_phone;
    }

    public void setMasterPhone ( String master_phone )
    {
        this.master_phone = master_phone;
    }

    public String getRefundTime()
    {
        return refund_time;
    }

    public void setRefundTime( String refund_time )
    {
        this.refund_time = refund_time;
    }


    public String getRefundType()
    {
        return refund_type;
    }

    public void setRefundType( String refund_type )
    {
        this.refund_type = refund_type;
    }


    public String getRefundReason()
    {
        return refund_reason;
    }

    public void setRefundReason( String refund_reason )
    {
        this.refund_reason = refund_reason;
    }


    public String getRefundMoney()
    {
        return refund_money;
    }

    public void setRefundMoney( String refund_money )
    {
        this.refund_money = refund_money;
    }


    public int getIsMerAgree()
    {
        return is_mer_agree;
    }

    public void setIsMerAgree( int is_mer_agree )
    {
        this.is_mer_agree = is_mer_agree;
    }

    public String getDenyReason()
    {
        return deny_reason;
    }

    public void setDenyReason( String deny_reason )
    {
        this.deny_reason = deny_reason;
    }

    public String getIsStop()
    {
        return is_stop;
    }

    public void setIsStop( String is_stop )
    {
        this.is_stop = is_stop;
    }

    public String getHardwarePrice()
    {
        return hardware_price;
    }

    public void setHardwarePrice( String hardware_price )
    {
        this.hardware_price = hardware_price;
    }

    public String getCheckPrice()
    {
        return check_price;
    }

    public void setCheckPrice( String check_price )
    {
        this.check_price = check_price;
    }

    public String getBuyAddress()
    {
        return buy_address;
    }

    public void setBuyAddress( String buy_address )
    {
        this.buy_address = buy_address;
    }

    public String getInvoice()
    {
        return invoice;
    }

    public void setInvoice( String invoice )
    {
        this.invoice = invoice;
    }

    public String getInvoicePic()
    {
        return invoice_pic;
    }

    public void setInvoicePic( String invoice_pic )
    {
        this.invoice_pic = invoice_pic;
    }

    public String getBuyTime()
    {
        return buy_time;
    }

    public void setBuyTime( String buy_time )
    {
        this.buy_time = buy_time;
    }

    /**
     * Returns the stored list itself, not a copy. A caller that adds or removes entries changes
     * this order directly; the result may be null.
     */
    public ArrayList<OldOrderInfo> getOldOrder()
    {
        return old_order;
    }

    /**
     * Keeps the caller's list by reference, so later edits to that list show through getOldOrder.
     */
    public void setOldOrder( ArrayList<OldOrderInfo> old_order )
    {
        this.old_order = old_order;
    }

    public String getOfferPrice()
    {
        return offer_price;
    }

    public void setOfferPrice( String offer_price )
    {
        this.offer_price = offer_price;
    }

    public String getCommentMsg()
    {
        return comment_msg;
    }

    public void setCommentMsg( String comment_msg )
    {
        this.comment_msg = comment_msg;
    }

    public String getModifyTime()
    {
        return modify_time;
    }

    public void setModifyTime( String modify_time )
    {
        this.modify_time = modify_time;
    }

    public int getProtectId()
    {
        return protect_id;
    }

    public void setProtectId( int protect_id )
    {
        this.protect_id = protect_id;
    }

    /**
     * PayInfo has a field of the same name and type, so the two records hold this trade number in
     * the same form.
     */
    public String getOutTradeNo()
    {
        return out_trade_no;
    }

    public void setOutTradeNo( String out_trade_no )
    {
        this.out_trade_no = out_trade_no;
    }

    public int getIsPaid()
    {
        return is_paid;
    }

    public void setIsPaid( int is_paid )
    {
        this.is_paid = is_paid;
    }

    public String getServiceId()
    {
        return service_id;
    }

    public void setServiceId( String service_id )
    {
        this.service_id = service_id;
    }

    /**
     * Reads total_count, which is declared further down. Java lets methods use fields declared
     * after them.
     */
    public String getTotalCount()
    {
        return total_count;
    }

    public void setTotalCount( String total_count )
    {
        this.total_count = total_count;
    }

    public String getAppMsg()
    {
        return app_msg;
    }

    public void setAppMsg( String app_msg )
    {
        this.app_msg = app_msg;
    }

    public String getRepairPrice()
    {
        return repair_price;
    }

    public void setRepairPrice( String repair_price )
    {
        this.repair_price = repair_price;
    }

    public String getStatusCode()
    {
        return status_code;
    }

    public void setStatusCode( String status_code )
    {
        this.status_code = status_code;
    }

    public String getStatusStep()
    {
        return status_step;
    }

    public void setStatusStep( String status_step )
    {
        this.status_step = status_step;
    }

    public String getAdvancePrice()
    {
        return advance_price;
    }

    public void setAdvancepPrice( String advance_price )
    {
        this.advance_price = advance_price;
    }

    public String getTotalPrice()
    {
        return total_price;
    }

    public void setTotalPrice( String total_price )
    {
        this.total_price = total_price;
    }

    /**
     * Sits after the methods but is exposed to Gson like every other field. Gson finds it by name,
     * so its position has no effect on binding.
     */
    @Expose
    private String total_count;


    public String getPauseMsg()
    {
        return pause_msg;
    }

    public void setPauseMsg( String pause_msg )
    {
        this.pause_msg = pause_msg;
    }

    public String getRemark()
    {
        return remark;
    }

    public void setRemark( String remark )
    {
        this.remark = remark;
    }

    public String getAddressId()
    {
        return address_id;
    }

    public void setAddressId( String address_id )
    {
        this.address_id = address_id;
    }

    /**
     * This tag is a String. ReplyContentInfo keeps an int tag and ReturnTypeInfo a boolean one, so
     * values cannot move between them without conversion.
     */
    public String getTag()
    {
        return tag;
    }

    public void setTag( String tag )
    {
        this.tag = tag;
    }

    @Expose
    private String tag;

    public String getSendType()
    {
        return send_type;
    }

    public void setSendType( String send_type )
    {
        this.send_type = send_type;
    }

    public String getMobilephone()
    {
        return mobilephone;
    }

    public void setMobilephone( String mobilephone )
    {
        this.mobilephone = mobilephone;
    }

    /**
     * order_id and order_code are separate strings; nothing here derives one from the other or
     * keeps them in step.
     */
    public String getOrderId()
    {
        return order_id;
    }

    public void setOrderId( String order_id )
    {
        this.order_id = order_id;
    }

    public String getOrderCode()
    {
        return order_code;
    }

    public void setOrderCode( String order_code )
    {
        this.order_code = order_code;
    }

    public String getMasterId()
    {
        return master_id;
    }

    public void setMasterId( String master_id )
    {
        this.master_id = master_id;
    }

    public String getMerchantId()
    {
        return merchant_id;
    }

    public void setMerchantId( String merchant_id )
    {
        this.merchant_id = merchant_id;
    }

    public String getOrderTime()
    {
        return order_time;
    }

    public void setOrderTime( String order_time )
    {
        this.order_time = order_time;
    }

    public String getStatusName()
    {
        return status_name;
    }

    public void setStatusName( String status_name )
    {
        this.status_name = status_name;
    }

    public String getPayMoneys()
    {
        return pay_moneys;
    }

    public void setPayMoneys( String pay_moneys )
    {
        this.pay_moneys = pay_moneys;
    }

    public String getUappId()
    {
        return uapp_id;
    }

    public void setUappId( String uapp_id )
    {
        this.uapp_id = uapp_id;
    }

    public String getLogo()
    {
        return logo;
    }

    public void setLogo( String logo )
    {
        this.logo = logo;
    }

    public String getRealName()
    {
        return real_name;
    }

    public void setRealName( String real_name )
    {
        this.real_name = real_name;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress( String address )
    {
        this.address = address;
    }

    public String getApplianceId()
    {
        return appliance_id;
    }

    public void setApplianceId( String appliance_id )
    {
        this.appliance_id = appliance_id;
    }

    public String getApplianceAddress()
    {
        return appliance_address;
    }

    public void setApplianceAddress( String appliance_address )
    {
        this.appliance_address = appliance_address;
    }

    public String getOfferTime()
    {
        return offer_time;
    }

    public void setOfferTime( String offer_time )
    {
        this.offer_time = offer_time;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice( String price )
    {
        this.price = price;
    }

    /**
     * Hands back 0 both for an unrated order and for one whose JSON omitted the score.
     */
    public int getCommentScore()
    {
        return comment_score;
    }

    public void setCommentScore( int comment_score )
    {
        this.comment_score = comment_score;
    }

    public String getServiceName()
    {
        return service_name;
    }

    public void setServiceName( String service_name )
    {
        this.service_name = service_name;
    }

    public String getMasterName()
    {
        return master_name;
    }

    public void setMasterName( String master_name )
    {
        this.master_name = master_name;
    }

    public String getMerchantName()
    {
        return merchant_name;
    }

    public void setMerchantName( String merchant_name )
    {
        this.merchant_name = merchant_name;
    }

    public String getRepairId()
    {
        return repair_id;
    }

    public void setRepairId( String repair_id )
    {
        this.repair_id = repair_id;
    }

    public String getRepairTime()
    {
        return repair_time;
    }

    public void setRepairTime( String repair_time )
    {
        this.repair_time = repair_time;
    }

    public String getBreaks()
    {
        return breaks;
    }

    public void setBreaks( String breaks )
    {
        this.breaks = breaks;
    }

    public String getCreatedAt()
    {
        return created_at;
    }

    public void setCreatedAt( String created_at )
    {
        this.created_at = created_at;
    }

    public String getMerCount()
    {
        return mer_count;
    }

    public void setMerCount( String mer_count )
    {
        this.mer_count = mer_count;
    }

    public String getNoRead()
    {
        return no_read;
    }

    public void setNoRead( String no_read )
    {
        this.no_read = no_read;
    }

    public String getLat()
    {
        return lat;
    }

    public void setLat( String lat )
    {
        this.lat = lat;
    }

    public String getLng()
    {
        return lng;
    }

    public void setLng( String lng )
    {
        this.lng = lng;
    }


    public String getAppId()
    {
        return app_id;
    }

    public void setAppId( String app_id )
    {
        this.app_id = app_id;
    }

    public String getAppName()
    {
        return app_name;
    }

    public void setAppName( String app_name )
    {
        this.app_name = app_name;
    }

    public String getBrandId()
    {
        return brand_id;
    }

    public void setBrandId( String brand_id )
    {
        this.brand_id = brand_id;
    }

    public String getBrandName()
    {
        return brand_name;
    }

    public void setBrandName( String brand_name )
    {
        this.brand_name = brand_name;
    }


    public String getAppAddress()
    {
        return app_address;
    }

    public void setAppAddress( String app_address )
    {
        this.app_address = app_address;
    }

    public String getTypeName()
    {
        return type_name;
    }

    public void setTypeName( String type_name )
    {
        this.type_name = type_name;
    }

    public String getModule()
    {
        return module;
    }

    public void setModule( String module )
    {
        this.module = module;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public void setBarcode( String barcode )
    {
        this.barcode = barcode;
    }

    /**
     * Like total_count and tag, these are declared after the accessors that use them. Both are
     * plain exposed strings that stay null when absent.
     */
    @Expose
    private String type_name;
    @Expose
    private String module;


}
