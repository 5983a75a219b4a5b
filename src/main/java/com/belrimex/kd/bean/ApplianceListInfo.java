/*
 * One group of appliances parsed from JSON: the group's name, its logo string and the
 * ApplianceInfo entries in it, exposed through getters only.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplianceListInfo implements Serializable
{
    @Expose private String fname;
    @Expose private String flogo;
    @Expose private ArrayList<ApplianceInfo> list;

    public String getFname()
    {
        return fname;
    }
    public String getFlogo()
    {
        return flogo;
    }
    public ArrayList<ApplianceInfo> getList()
    {
        return list;
    }
}
