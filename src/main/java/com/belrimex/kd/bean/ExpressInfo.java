/*
 * Holds a courier code and name for Gson. The fields are public and also have accessors, so either
 * path changes the same value.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

public class ExpressInfo {
	
	@Expose
	public String wl_code;  //快递公司代码
	
	@Expose
	public String wl_name;//快递公司名称

	public String getWlCode() {
		return wl_code;
	}

	public void setWlCode(String wl_code) {
		this.wl_code = wl_code;
	}

	public String getWlName() {
		return wl_name;
	}

	public void setWlName(String wl_name) {
		this.wl_name = wl_name;
	}

}
