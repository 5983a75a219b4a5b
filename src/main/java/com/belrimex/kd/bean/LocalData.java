/*
 * Eagerly created process-wide holder of the current user; setUserInfo turns null into an empty
 * UserInfo, so getUserInfo never returns null.
 */
package com.belrimex.kd.bean;

/** 内存中的登录信息；空的UserInfo表示未登录 */
public class LocalData
{
    private static LocalData instance = new LocalData();
    private UserInfo userInfo = new UserInfo();

    public static LocalData getInstance()
    {
        return instance;
    }
    public UserInfo getUserInfo()
    {
        return userInfo;
    }
    public void setUserInfo( UserInfo userInfo )
    {
        this.userInfo = userInfo == null ? new UserInfo() : userInfo;
    }
}
