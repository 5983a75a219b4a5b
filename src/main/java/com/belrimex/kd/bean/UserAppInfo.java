/*
 * Holds an app entry as five exposed strings keyed by uapp_id and app_id, with plain getters and
 * setters.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

public class UserAppInfo 
{
    /**
     * The fields are package-private, so other classes in this package can read or change them
     * directly without the accessors.
     */
    @Expose String uapp_id;
    @Expose String app_id;
    @Expose String app_logo;
    /**
     * percent is text; a caller using it as a number must parse it and handle null.
     */
    @Expose String percent;
    @Expose String app_name;

    public String getUappId()
    {
        return uapp_id;
    }

    public void setUappId( String uapp_id )
    {
        this.uapp_id = uapp_id;
    }

    public String getAppId()
    {
        return app_id;
    }

    public void setAppId( String app_id )
    {
        this.app_id = app_id;
    }

    public String getAppLogo()
    {
        return app_logo;
    }

    public void setAppLogo( String app_logo )
    {
        this.app_logo = app_logo;
    }

    public String getPercent()
    {
        return percent;
    }

    public void setPercent( String percent )
    {
        this.percent = percent;
    }

    public String getAppName()
    {
        return app_name;
    }

    public void setAppName( String app_name )
    {
        this.app_name = app_name;
    }
}
