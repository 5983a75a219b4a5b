/*
 * Serializable profile of the logged-in user parsed from JSON: id, token and tag have no setters,
 * while logo, real name, sex and phone can be changed in place. LocalData keeps an instance of
 * this class, and a freshly constructed one, with every field null, stands for nobody logged in.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UserInfo implements Serializable
{
    @Expose private String id;
    @Expose private String token;
    @Expose private String tag;
    @Expose private String logo;
    @Expose private String real_name;
    @Expose private String sex;
    @Expose private String mobilephone;

    public String getId()
    {
        return id;
    }
    public String getToken()
    {
        return token;
    }
    public String getTag()
    {
        return tag;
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
    public String getSex()
    {
        return sex;
    }
    public void setSex( String sex )
    {
        this.sex = sex;
    }
    public String getMobilephone()
    {
        return mobilephone;
    }
    public void setMobilephone( String mobilephone )
    {
        this.mobilephone = mobilephone;
    }
}
