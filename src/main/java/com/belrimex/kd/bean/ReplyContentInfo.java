/*
 * Holds one reply entry made of merchant, price, rating and timing values, plus a type_id and
 * content pair for general data. Unlike the order beans, it carries no @Expose marks and is not
 * Serializable. A Gson that requires @Expose would therefore skip every field, while a default
 * Gson binds each field by name. The object cannot go through Java serialization as it stands.
 * flag starts false, the int fields start at 0 and every String starts null.
 */
package com.belrimex.kd.bean;

public class ReplyContentInfo
{
    private String       offer_id;
    /**
     * An int, so a missing JSON value leaves 0.
     */
    private int          num;
    private String       reply_time;
    private String       create_at;
    private String       authorize_brand;
    private String       real_name;
    private String       price;
    private String       logo;
    /**
     * An int tag, unlike the String tag of OrderInfo; absent input leaves 0.
     */
    private int          tag;
    private String       merchant_name;
    private int          comment_score;
    private String       service_name;
    private String       repair_time;
    /**
     * These repeat the three cost fields of OrderInfo as strings. No total is formed here, so any
     * sum needs parsing by the caller.
     */
    private String       repair_price;
    private String       check_price;
    private String       hardware_price;
    /**
     * Starts false through the implicit no-arg constructor. It stays false after Gson parsing
     * unless the JSON carries a key named flag.
     */
    private boolean      flag = false;
    private String       user_id;
    /**
     * 0 is the default when unset, so a real type 0 and a missing type look the same.
     */
    private int         type_id;   // 数据类型
    private String       content;    // 数据

    public String getAuthorizeBrand()
    {
        return authorize_brand;
    }

    public void setAuthorizeBrand( String authorize_brand )
    {
        this.authorize_brand = authorize_brand;
    }

    public String getRepairPrice()
    {
        return repair_price;
    }

    public void setRepairPrice( String repair_price )
    {
        this.repair_price = repair_price;
    }

    public String getCheckPrice()
    {
        return check_price;
    }

    public void setCheckPrice( String check_price )
    {
        this.check_price = check_price;
    }

    public String getHardwarePrice()
    {
        return hardware_price;
    }

    public void setHardwarePrice( String hardware_price )
    {
        this.hardware_price = hardware_price;
    }

    /**
     * Plain accessor pair for flag. Because the getter is named getFlag, tools that look for an
     * isFlag getter will not pair it with setFlag.
     */
    public boolean getFlag()
    {
        return flag;
    }

    public void setFlag( boolean flag )
    {
        this.flag = flag;
    }

    public String getOfferId()
    {
        return offer_id;
    }

    public void setOfferId( String offer_id )
    {
        this.offer_id = offer_id;
    }

    public int getNum()
    {
        return num;
    }

    public void setNum( int num )
    {
        this.num = num;
    }

    public String getReplyTime()
    {
        return reply_time;
    }

    public void setReplyTime( String reply_time )
    {
        this.reply_time = reply_time;
    }

    public String getCreateAt()
    {
        return create_at;
    }

    public void setCreateAt( String create_at )
    {
        this.create_at = create_at;
    }

    public String getRealName()
    {
        return real_name;
    }

    public void setRealName( String real_name )
    {
        this.real_name = real_name;
    }

    public String getLogo()
    {
        return logo;
    }

    public void setLogo( String logo )
    {
        this.logo = logo;
    }

    public int getTag()
    {
        return tag;
    }

    public void setTag( int tag )
    {
        this.tag = tag;
    }

    public String getMerchantName()
    {
        return merchant_name;
    }

    public void setMerchantName( String merchant_name )
    {
        this.merchant_name = merchant_name;
    }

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

    public String getRepairTime()
    {
        return repair_time;
    }

    public void setRepairTime( String repair_time )
    {
        this.repair_time = repair_time;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice( String price )
    {
        this.price = price;
    }

    public String getUserId()
    {
        return user_id;
    }

    public void setUserId( String user_id )
    {
        this.user_id = user_id;
    }

    public int getTypeId()
    {
        return type_id;
    }

    public void setTypeId( int type_id )
    {
        this.type_id = type_id;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent( String content )
    {
        this.content = content;
    }
}
