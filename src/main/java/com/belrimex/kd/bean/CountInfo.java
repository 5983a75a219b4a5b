/*
 * Pairs a repair id with an int count, both @Expose for Gson; unlike most records here it is not
 * Serializable.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

public class CountInfo {
	
	@Expose
	private String repair_id;//故障单id

	@Expose
	private int count;// 数量
	

	public String getRepairId() {
		return repair_id;
	}

	public void setRepairId(String repair_id) {
		this.repair_id = repair_id;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Leaves repair_id null and count 0.
	 */
	public CountInfo(){}
	
	public CountInfo(String repair_id, int count){
		this.repair_id=repair_id;
		this.count=count;
	}
}
