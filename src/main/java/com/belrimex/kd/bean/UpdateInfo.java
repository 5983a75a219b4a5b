/*
 * Holds update metadata, made of a version name, a version code, a download link and update text.
 * getFromJsonObject builds it from a Gson JsonObject and is the only place here that reads JSON
 * keys.
 */
package com.belrimex.kd.bean;

import com.belrimex.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class UpdateInfo
{
    String verName;
    /**
     * Starts at 0 and keeps that value if reading fails before this value is set.
     */
    int    lastVerCode = 0;
    String apkUrl;
    String updateContent;

    public String getVerName()
    {
        return verName;
    }

    public void setVerName(String verName)
    {
        this.verName = verName;
    }

    public int getLastVerCode()
    {
        return lastVerCode;
    }

    public void setLastVerCode(int lastVerCode)
    {
        this.lastVerCode = lastVerCode;
    }

    public String getApkUrl()
    {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl)
    {
        this.apkUrl = apkUrl;
    }

    public String getUpdateContent()
    {
        return updateContent;
    }

    public void setUpdateContent(String updateContent)
    {
        this.updateContent = updateContent;
    }

    /**
     * Returns null only for a null argument; otherwise it returns an instance even when reading
     * fails. The four reads run in order: apkUrl, lastVerCode, updateContent, verName. Any
     * exception stops the sequence silently. For example, a failure while reading lastVerCode
     * leaves apkUrl set, lastVerCode at 0 and the last two null.
     */
    public static UpdateInfo getFromJsonObject(JsonObject jsonObject)
    {
        UpdateInfo info = null;
        if (jsonObject != null)
        {
            info = new UpdateInfo();
            try
            {
                info.setApkUrl(JsonUtils.getJsonString(jsonObject.get("apkUrl")));
                info.setLastVerCode(JsonUtils.getJsonInt(jsonObject.get("lastVerCode")));
                info.setUpdateContent(JsonUtils.getJsonString(jsonObject.get("updateContent")));
                info.setVerName(JsonUtils.getJsonString(jsonObject.get("verName")));
            }
            catch (JsonParseException e)
            {
            }
            catch (Exception e)
            {
            }
        }
        return info;
    }
}
