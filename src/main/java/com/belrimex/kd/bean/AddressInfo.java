/*
 * Serializable address record read from JSON, holding the receiver's name and phone, district,
 * street, detailed address, coordinates and a default flag. Every field is a String, the
 * coordinates and the flag included. id, name and phone are read-only here, while the location
 * fields and the default flag can be changed after parsing.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AddressInfo implements Serializable
{
    @Expose private String id;
    @Expose private String user_name;
    @Expose private String mobile_phone;
    @Expose private String district;
    @Expose private String address;
    @Expose private String street;
    @Expose private String latitude;
    @Expose private String longitude;
    /**
     * Stored as text, not a boolean.
     */
    @Expose private String is_default;

    public String getId()
    {
        return id;
    }
    public String getUserName()
    {
        return user_name;
    }
    public String getMobilePhone()
    {
        return mobile_phone;
    }
    public String getDistrict()
    {
        return district;
    }
    public void setDistrict( String district )
    {
        this.district = district;
    }
    public String getAddress()
    {
        return address;
    }
    public void setAddress( String address )
    {
        this.address = address;
    }
    public String getStreet()
    {
        return street;
    }
    public void setStreet( String street )
    {
        this.street = street;
    }
    public String getLatitude()
    {
        return latitude;
    }
    public void setLatitude( String latitude )
    {
        this.latitude = latitude;
    }
    public String getLongitude()
    {
        return longitude;
    }
    public void setLongitude( String longitude )
    {
        this.longitude = longitude;
    }
    public String getIsDefault()
    {
        return is_default;
    }
    public void setIsDefault( String is_default )
    {
        this.is_default = is_default;
    }
}
