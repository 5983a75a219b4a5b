/*
 * Serializable holder of a message type, an int notification id and a repair id. None of its
 * fields carry @Expose, so a Gson instance that keeps only exposed fields skips them all.
 */
package com.belrimex.kd.bean;

import java.io.Serializable;

public class JpushDataInfo implements Serializable{ 
	
	private String msg_type;//消息种类
	
	private int notificationid;//通知id
	
	/**
	 * Named repairid without an underscore, unlike repair_id in JpushBackInfo, so JSON keyed
	 * repair_id does not fill it.
	 */
	private String repairid;//故障单id
	
	public String getMsgType() {
		return msg_type;
	}

	public void setMsgType(String msg_type) {
		this.msg_type = msg_type;
	}
	
	public int getNotificationid() {
		return notificationid;
	}

	public void setNotificationid(int notificationid) {
		this.notificationid = notificationid;
	}
	
	public String getRepairid() {
		return repairid;
	}

	
	public void setRepairid(String repairid) {
		this.repairid = repairid;
	}

}
