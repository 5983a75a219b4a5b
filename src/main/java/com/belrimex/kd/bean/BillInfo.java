/*
 * Serializable statement record holding a period (start_time, end_time), the ids of the service
 * point, store and operator, and the opening amount. Every field is @Expose and is named by its
 * JSON key, and the accessors pass values through unchanged.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BillInfo implements Serializable {
	
	@Expose
	private String end_time;
	
	@Expose
	private String start_time;
	
	@Expose
	private String app_id;//家点id
	
	@Expose
	private String uapp_id;//门店id
	
	@Expose
	private String id;//对账单id
	
	/**
	 * Kept as text, so callers parse it before any arithmetic.
	 */
	@Expose
	private String voucher_money;//期初金额
	
	@Expose
	private String user_id;//操作人id
	
	public String getAppId() {
		return app_id;
	}

	public void setAppId(String app_id) {
		this.app_id = app_id;
	}
	
	public String getUappId() {
		return uapp_id;
	}

	public void setUappId(String uapp_id) {
		this.uapp_id = uapp_id;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getVoucherMoney() {
		return voucher_money;
	}

	public void setVoucherMoney(String voucher_money) {
		this.voucher_money = voucher_money;
	}
	
	public String getStartTime() {
		return start_time;
	}

	public void setStartTime(String start_time) {
		this.start_time = start_time;
	}
	
	public String getEndTime() {
		return end_time;
	}

	public void setEndTime(String end_time) {
		this.end_time = end_time;
	}
	
	public String getUserId() {
		return user_id;
	}

	public void setUserId(String user_id) {
		this.user_id = user_id;
	}
}
