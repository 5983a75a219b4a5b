/*
 * Serializable entry of ApplianceInfo.old_order describing one earlier repair order by fault text,
 * order code and order time. All three are kept as strings under their @Expose snake_case JSON
 * keys.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OldOrderInfo implements Serializable {
	
	@Expose
	private String old_breaks;//老订单故障
	
	@Expose
	private String old_order_code;//老订单编码
	
	/**
	 * The time is held as received, with no parsing or format check.
	 */
	@Expose
	private String old_order_time;//老订单下单时间
	
	public String getOldBreaks() {
		return old_breaks;
	}

	public void setOldBreaks(String old_breaks) {
		this.old_breaks = old_breaks;
	}
	
	public String getOldOrderCode() {
		return old_order_code;
	}

	public void setOldOrderCode(String old_order_code) {
		this.old_order_code = old_order_code;
	}
	
	public String getOldOrderTime() {
		return old_order_time;
	}

	public void setOldOrderTime(String old_order_time) {
		this.old_order_time = old_order_time;
	}
}
