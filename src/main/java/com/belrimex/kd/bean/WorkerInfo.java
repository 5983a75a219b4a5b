/*
 * Worker details parsed from JSON: basic holds the profile and comment holds the reviews as
 * AppriseInfo entries. Both levels are Serializable, so the whole object can travel in an Intent
 * or Bundle.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkerInfo implements Serializable
{
    @Expose private WorkerDetail basic;
    @Expose private ArrayList<AppriseInfo> comment;

    public WorkerDetail getBasic()
    {
        return basic;
    }
    public ArrayList<AppriseInfo> getComment()
    {
        return comment;
    }

    public static class WorkerDetail implements Serializable
    {
        @Expose private String logo;
        @Expose private String real_name;
        /**
         * Unlike the text score in AppriseInfo, this one is parsed as an int, so a missing value
         * reads as 0.
         */
        @Expose private int score;
        @Expose private String server_at;
        @Expose private String server_end;
        @Expose private String merchant_name;
        @Expose private String mobile;

        public String getLogo()
        {
            return logo;
        }
        public String getRealName()
        {
            return real_name;
        }
        public int getScore()
        {
            return score;
        }
        public String getServerAt()
        {
            return server_at;
        }
        public String getServerEnd()
        {
            return server_end;
        }
        public String getMerchantName()
        {
            return merchant_name;
        }
        public String getMobile()
        {
            return mobile;
        }
    }
}
