/*
 * Serializable result describing a service merchant matched to a repair order, with its service
 * hours, score and distance. It also carries a list of FilterServiceDetail entries holding
 * per-store contact, location, pricing and review data. The outer fields are @Expose for Gson. The
 * nested detail type is a non-static inner class, so each detail instance holds a reference to the
 * FilterServiceInfo that created it. Accessors on both levels read and write the fields directly
 * without validation.
 */
package com.belrimex.kd.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterServiceInfo implements Serializable {
	
	@Expose
	private String server_at;
	
	@Expose
	private String server_end;
	
	@Expose
	private String repair_id;//故障单id
	
	@Expose
	private String mid;
	
	@Expose
	private String merchant_name;//名称
	
	/**
	 * An int here, whereas FilterServiceDetail keeps score as a String; a missing value reads as
	 * 0.
	 */
	@Expose
	private int score;
	
	/**
	 * Kept as text; the spelling distince is also the JSON key, so renaming the field changes the
	 * mapping.
	 */
	@Expose
	private String distince;
	
	/**
	 * Null until set or filled from JSON; getInfo returns this same list, not a copy.
	 */
	@Expose
	private ArrayList<FilterServiceDetail> info;
	
	public String getServerAt() {
		return server_at;
	}

	public void setServerAt(String server_at) {
		this.server_at = server_at;
	}
	
	public String getServerEnd() {
		return server_end;
	}

	public void setServerEnd(String server_end) {
		this.server_end = server_end;
	}
	
	public String getRepairId() {
		return repair_id;
	}

	public void setRepairId(String repair_id) {
		this.repair_id = repair_id;
	}
	
	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}
	
	public String getMerchantName() {
		return merchant_name;
	}

	public void setMerchantName(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
	
	public String getDistince() {
		return distince;
	}

	public void setDistince(String distince) {
		this.distince = distince;
	}
	
	public ArrayList<FilterServiceDetail> getInfo() {
		return info;
	}

	public void setInfo(ArrayList<FilterServiceDetail> info) {
		this.info = info;
	}
	
	public class FilterServiceDetail implements Serializable {
		
		private String merchant_id;
		
		private String merchant_name;
		
		private String score;
		
		private String distince;
		
		private String server_at;
		
		private String server_end;
		
		private String repair_id;//故障单id
		
		/**
		 * A String score separate from score; nothing here combines the two.
		 */
		private String speed_score;
		
		private String mobilephone;
		
		private String uapp_id;//门店id
		
		private String mer_address;
		
		/**
		 * Coordinates stay strings and must be parsed before use on a map.
		 */
		private String mer_latitude;//门店纬度
		
		private String mer_longitude;//门店经度
		
		private String mid;
		
		private String title;
		
		private String intro;
		
		private String pic;
		
		private String trade_total;//服务量
		
		private String protect_id;//保洗柜id
		
		/**
		 * Price and trade_total are text; parse them before computing.
		 */
		private String single_price;//单次价格
		
		/**
		 * A list of AppriseInfo; its field name appriseList, unlike the snake_case names around
		 * it, is also its JSON key.
		 */
		private ArrayList<AppriseInfo> appriseList;// 评价列表
		
		public String getMerAddress() {
			return mer_address;
		}
		
		public void setMerAddress(String mer_address) {
			this.mer_address = mer_address;
		}
		
		public ArrayList<AppriseInfo> getAppriseList() {
			return appriseList;
		}
		
		public void setAppriseList(ArrayList<AppriseInfo> appriseList) {
			this.appriseList = appriseList;
		}
		
		public String getRepairId() {
			return repair_id;
		}

		public void setRepairId(String repair_id) {
			this.repair_id = repair_id;
		}
		
		public String getMerchantId() {
			return merchant_id;
		}
		
		public void setMerchantId(String merchant_id) {
			this.merchant_id = merchant_id;
		}
		
		public String getMerchantName() {
			return merchant_name;
		}
		
		/**
		 * The parameter name differs from the field, but the setter still writes merchant_name.
		 */
		public void setMerchantName(String merchantName) {
			this.merchant_name = merchantName;
		}
		
		public String getScore() {
			return score;
		}
		
		public void setScore(String score) {
			this.score = score;
		}
		
		public String getDistince() {
			return distince;
		}
		
		public void setDistince(String distince) {
			this.distince = distince;
		}
		
		public String getServerAt() {
			return server_at;
		}
		
		public void setServerAt(String server_at) {
			this.server_at = server_at;
		}
		
		public String getServerEnd() {
			return server_end;
		}
		
		public void setServerEnd(String server_end) {
			this.server_end = server_end;
		}
		
		public String getSpeedScore() {
			return speed_score;
		}
		
		public void setSpeedScore(String speed_score) {
			this.speed_score = speed_score;
		}
		
		public String getMobilephone() {
			return mobilephone;
		}
		
		public void setMobilephone(String mobilephone) {
			this.mobilephone = mobilephone;
		}
		
		public String getUappId() {
			return uapp_id;
		}
		
		public void setUappId(String uapp_id) {
			this.uapp_id = uapp_id;
		}
		
		public String getMerLatitude() {
			return mer_latitude;
		}
		
		public void setMerLatitude(String mer_latitude) {
			this.mer_latitude = mer_latitude;
		}
		
		public String getMerLongitude() {
			return mer_longitude;
		}
		
		public void setMerLongitude(String mer_longitude) {
			this.mer_longitude = mer_longitude;
		}
		
		public String getMid() {
			return mid;
		}
		
		public void setMid(String mid) {
			this.mid = mid;
		}
		
		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getTitle() {
			return title;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getIntro() {
			return intro;
		}
		
		public void setIntro(String intro) {
			this.intro = intro;
		}
		
		public String getTradeTotal() {
			return trade_total;
		}
		
		public void setTradeTotal(String trade_total) {
			this.trade_total = trade_total;
		}
		
		public String getProtectId() {
			return protect_id;
		}
		
		public void setProtectId(String protect_id) {
			this.protect_id = protect_id;
		}
		
		public String getSinglePrice() {
			return single_price;
		}
		
		public void setSinglePrice(String single_price) {
			this.single_price = single_price;
		}
	}
}
