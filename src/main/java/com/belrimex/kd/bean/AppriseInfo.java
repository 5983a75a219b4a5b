/*
 * One review entry parsed from JSON: reviewer name, creation time, text, score and logo, all kept
 * as strings and exposed through getters only; WorkerInfo holds a list of these.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AppriseInfo implements Serializable
{
    @Expose private String real_name;
    @Expose private String created_at;
    @Expose private String content;
    @Expose private String score;
    @Expose private String logo;

    public String getRealName()
    {
        return real_name;
    }
    public String getCreatedAt()
    {
        return created_at;
    }
    public String getContent()
    {
        return content;
    }
    public String getScore()
    {
        return score;
    }
    public String getLogo()
    {
        return logo;
    }
}
