/*
 * Serializable id/name pair with a boolean tag; id and name carry Gson's @Expose, while tag does
 * not and stays false until setTag changes it.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TypeInfo implements Serializable
{
    @Expose private String id;
    @Expose private String name;
    private boolean tag = false;

    public String getId()
    {
        return id;
    }
    public String getName()
    {
        return name;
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
