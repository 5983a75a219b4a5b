/*
 * Holds one seller's profile as exposed strings, covering location, contact, the server_at and
 * server_end pair, score, description, pictures and a set of certificate values. Every value is
 * kept as text, numeric-looking ones included, and no method checks or converts any of it. Parsing
 * coordinates or the score is therefore left to callers. Each getter and setter only reads or
 * writes its own field.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

public class SellerInfo 
{
    /**
     * Coordinates are strings, and a missing key leaves each one null. A caller placing the seller
     * on a map must parse both and handle null.
     */
    @Expose private String latitude;
    @Expose private String longitude;
    @Expose private String address;
    /**
     * server_at and server_end form a pair of strings. Nothing here checks their format or that
     * one comes after the other.
     */
    @Expose private String server_at;
    /**
     * The score is a String here, while OrderInfo keeps comment_score as an int. The two need
     * conversion before they can be compared.
     */
    @Expose private String score;
    @Expose private String mobilephone;
    @Expose private String merchant_name;
    /**
     * Each certificate is a single String whose content the class does not interpret. A seller
     * lacking one simply leaves that field null.
     */
    @Expose private String business_cert;
    @Expose private String organize_cert;
    @Expose private String legal_cert;
    @Expose private String bank_cert;
    @Expose private String personal_cert;
    @Expose private String unit_cert;
    @Expose private String default_band_cert;
    /**
     * brands_certs holds one string, and any splitting into separate entries happens outside this
     * class. The same holds for pics below.
     */
    @Expose private String brands_certs;
    @Expose private String default_band;
    @Expose private String pics;
    @Expose private String descript;
    @Expose private String server_end;
    public String getPics()
    {
        return pics;
    }
    public void setPics ( String pics )
    {
        this.pics = pics;
    }
    public String getDescript()
    {
        return descript;
    }
    public void setDescript ( String descript )
    {
        this.descript = descript;
    }
    public String getBusinessCert()
    {
        return business_cert;
    }
    public void setBusinessCert ( String business_cert )
    {
        this.business_cert = business_cert;
    }
    public String getOrganizeCert()
    {
        return organize_cert;
    }
    public void setOrganizeCert ( String organize_cert )
    {
        this.organize_cert = organize_cert;
    }
    public String getLegalCert()
    {
        return legal_cert;
    }
    public void setLegalCert ( String legal_cert )
    {
        this.legal_cert = legal_cert;
    }
    public String getBankCert()
    {
        return bank_cert;
    }
    public void setBankCert ( String bank_cert )
    {
        this.bank_cert = bank_cert;
    }
    public String getPersonalCert()
    {
        return personal_cert;
    }
    public void setPersonalCert ( String personal_cert )
    {
        this.personal_cert = personal_cert;
    }
    public String getUnitCert()
    {
        return unit_cert;
    }
    public void setUnitCert ( String unit_cert )
    {
        this.unit_cert = unit_cert;
    }
    public String getBrandsCerts()
    {
        return brands_certs;
    }
    public void setBrandsCerts ( String brands_certs )
    {
        this.brands_certs = brands_certs;
    }
    public String getDefaultBandCert()
    {
        return default_band_cert;
    }
    public void setDefaultBandCert ( String default_band_cert )
    {
        this.default_band_cert = default_band_cert;
    }
    public String getDefaultBand()
    {
        return default_band;
    }
    public void setDefaultBand ( String default_band )
    {
        this.default_band = default_band;
    }
    public String getMerchantName()
    {
        return merchant_name;
    }
    public void setMerchantName ( String merchant_name )
    {
        this.merchant_name = merchant_name;
    }
    public String getLatitude()
    {
        return latitude;
    }
    public void setLatitude ( String latitude )
    {
        this.latitude = latitude;
    }
    public String getLongitude()
    {
        return longitude;
    }
    public void setLongitude ( String longitude )
    {
        this.longitude = longitude;
    }
    public String getAddress()
    {
        return address;
    }
    public void setAddress ( String address )
    {
        this.address = address;
    }
    public String getServerAt()
    {
        return server_at;
    }
    public void setServerAt ( String server_at )
    {
        this.server_at = server_at;
    }
    public String getServerEnd()
    {
        return server_end;
    }
    public void setServerEnd ( String server_end )
    {
        this.server_end = server_end;
    }
    public String getMobilephone()
    {
        return mobilephone;
    }
    public void setMobilephone ( String mobilephone )
    {
        this.mobilephone = mobilephone;
    }
    public String getScore()
    {
        return score;
    }
    public void setScore ( String score )
    {
        this.score = score;
    }
   
    
}
