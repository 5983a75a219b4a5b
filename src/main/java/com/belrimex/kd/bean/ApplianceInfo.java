/*
 * Serializable record of one appliance and its repair request as exchanged with the server. It
 * holds ownership and purchase data, the fault text, booking time, map coordinates, the assigned
 * service point and a list of earlier repair orders. Each field is marked @Expose so Gson
 * instances that keep only exposed fields still read and write it, and the snake_case field names
 * are the JSON keys. The camelCase accessors read and write the fields directly with no checks or
 * conversion.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class ApplianceInfo implements Serializable {

    /**
     * Both id and repair_id are kept; they are separate JSON keys with separate accessors, so
     * setting one does not fill the other.
     */
    @Expose
	private String id;// 故障单id
    
    @Expose
	private String repair_id;// 故障单id
    
    @Expose
    private String logo;// 图片
    
	@Expose
	private String type_id;// 家电类型id
	
	@Expose
	private String brand_id;// 品牌id
	
	/**
	 * Kept as text, like the ids and coordinates, so callers must parse it before doing
	 * arithmetic.
	 */
	@Expose
	private String nums;// 数量
	
	@Expose
	private String barcode;// 条形码/出厂安全码
	
	@Expose
	private String address_id;// 地址id
	
	@Expose
	private String buy_address;// 购买地点
	  
	@Expose
	private String buy_time;// 购买时间
	
	@Expose
	private String user_id;// 用户id
	
	@Expose
	private String appliance_id;// 存储家电表的id
	
	/**
	 * invoice_pic and invoice are separate keys; setting one leaves the other untouched.
	 */
	@Expose
	private String invoice_pic;// 发票图片
	
	@Expose
	private String module;// 型号
	
	@Expose
	private String invoice;// 发票
	
	@Expose
	private String appliance_address;// 家电地址
	
	@Expose
	private String name;// 用户名
	
	@Expose
	private String brand_name;// 品牌名
	
	@Expose
	private String type_name;// 类型名
	
	/**
	 * Null when absent from the parsed JSON or never set.
	 */
	@Expose
	private ArrayList<OldOrderInfo> old_order;//家电历史维修信息
	
	@Expose
	private String repair_time;//预约时间
	
	@Expose
	private String breaks;//家电故障
	
	/**
	 * Latitude and longitude stay strings; a missing value is null, not 0.
	 */
	@Expose
	private String lat;//家电故障坐标
	
	@Expose
	private String lng;//家电故障坐标
	
	/**
	 * Like buy_time and repair_time, held as the raw string received, with no parsing here.
	 */
	@Expose
	private String created_at;//下单时间
	
	/**
	 * app_id, app_address and app_name are set independently, and nothing here keeps them
	 * consistent with each other.
	 */
	@Expose
	private String app_id;//家点id
	
	@Expose
	private String app_address;//家点地址
	
	@Expose
	private String app_name;//家点名称
	
	public String getAddressId() {
		return address_id;
	}

	public void setAddressId(String address_id) {
		this.address_id = address_id;
	}

	/**
	 * Returns the stored list itself, so changes made through it also change this object.
	 */
	public ArrayList<OldOrderInfo> getOldOrder() {
		return old_order;
	}

	/**
	 * Stores the caller's list reference without copying it.
	 */
	public void setOldOrder(ArrayList<OldOrderInfo> old_order) {
		this.old_order = old_order;
	}

	public String getAppId() {
		return app_id;
	}

	public void setAppId(String app_id) {
		this.app_id = app_id;
	}
	
	public String getAppAddress() {
		return app_address;
	}

	public void setAppAddress(String app_address) {
		this.app_address = app_address;
	}
	
	public String getBreaks() {
		return breaks;
	}

	public void setBreaks(String breaks) {
		this.breaks = breaks;
	}
	
	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
	
	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
	
	public String getRepairId() {
		return repair_id;
	}

	public void setRepairId(String repair_id) {
		this.repair_id = repair_id;
	}
	
	public String getAppName() {
		return app_name;
	}

	public void setAppName(String app_name) {
		this.app_name = app_name;
	}
	
	public String getBrandName() {
		return brand_name;
	}

	public void setBrandName(String brand_name) {
		this.brand_name = brand_name;
	}
	
	public String getRepairTime() {
		return repair_time;
	}

	public void setRepairTime(String repair_time) {
		this.repair_time = repair_time;
	}
	
	public String getTypeName() {
		return type_name;
	}

	public void setTypeName(String type_name) {
		this.type_name = type_name;
	}
	
	public String getInvoice() {
		return invoice;
	}

	public void setInvoice(String invoice) {
		this.invoice = invoice;
	}
	
	public String getCreatedAt() {
		return created_at;
	}

	public void setCreatedAt(String created_at) {
		this.created_at = created_at;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
	
	public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
	
	public String getApplianceId() {
		return appliance_id;
	}

	public void setApplianceId(String appliance_id) {
		this.appliance_id = appliance_id;
	}
	
	public String getApplianceAddress() {
		return appliance_address;
	}

	public void setApplianceAddress(String appliance_address) {
		this.appliance_address = appliance_address;
	}
	
	public String getBrandId() {
		return brand_id;
	}

	public void setBrandId(String brand_id) {
		this.brand_id = brand_id;
	}
	
	public String getTypeId() {
		return type_id;
	}

	public void setTypeId(String type_id) {
		this.type_id = type_id;
	}
	
	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getBuyAddress() {
		return buy_address;
	}

	public void setBuyAddress(String buy_address) {
		this.buy_address = buy_address;
	}

	public String getBuyTime() {
		return buy_time;
	}

	public void setBuyTime(String buy_time) {
		this.buy_time = buy_time;
	}

	public String getInvoicePic() {
		return invoice_pic;
	}

	public void setInvoicePic(String invoice_pic) {
		this.invoice_pic = invoice_pic;
	}
}
