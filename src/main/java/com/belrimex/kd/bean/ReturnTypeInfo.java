/*
 * Pairs a return option's ID and name with a boolean tag. The constructor sets ID and name and
 * leaves tag to setTag.
 */
package com.belrimex.kd.bean;

import java.io.Serializable;

public class ReturnTypeInfo implements Serializable
{
    private String  return_id;
    private String  return_name;
    /**
     * tag is not a constructor argument, so every new instance begins with it false.
     */
    private boolean tag    = false;

    public ReturnTypeInfo( String return_id, String return_name )
    {
        this.return_id = return_id;
        this.return_name = return_name;
    }

    public String getReturnId()
    {
        return return_id;
    }

    public void setReturnId( String return_id )
    {
        this.return_id = return_id;
    }

    public String getReturnName()
    {
        return return_name;
    }

    public void setReturnName( String return_name )
    {
        this.return_name = return_name;
    }

    public boolean getTag()
    {
        return tag;
    }

    public void setTag( boolean tag )
    {
        this.tag = tag;
    }
}
