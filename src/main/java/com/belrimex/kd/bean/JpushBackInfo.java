/*
 * Carries a message type with the repair and order ids it refers to, each @Expose for Gson under
 * its snake_case key. It is not Serializable, so it cannot be passed where a Serializable is
 * required.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

public class JpushBackInfo {

    @Expose
    private String msg_type;// 消息类型
    
	@Expose
	private String repair_id;// 故障id
	
	@Expose
	private String order_id;// 订单id
	
	public String getMsgType() {
		return msg_type;
	}

	public void setMsgType(String msg_type) {
		this.msg_type = msg_type;
	}
	
	public String getRepairId() {
		return repair_id;
	}

	public void setRepairId(String repair_id) {
		this.repair_id = repair_id;
	}
	
	public String getOrderId() {
		return order_id;
	}

	public void setOrderId(String order_id) {
		this.order_id = order_id;
	}
}
