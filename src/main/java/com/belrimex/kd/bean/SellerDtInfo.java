/*
 * Groups a seller's basic profile with a list of comment entries, both bound by Gson through
 * @Expose. Either may be null when the JSON lacks it.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class SellerDtInfo 
{
    @Expose private SellerInfo basic;
    @Expose private ArrayList<AppriseInfo> comment;
    public SellerInfo getBasic()
    {
        return basic;
    }
    public void setBasic ( SellerInfo basic )
    {
        this.basic = basic;
    }
    public ArrayList<AppriseInfo> getComment()
    {
        return comment;
    }
    public void setComment ( ArrayList<AppriseInfo> comment )
    {
        this.comment = comment;
    }
    
}
