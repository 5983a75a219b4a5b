// Stand-in for the Baidu location SDK's BDLocation: a delivered position and address.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final Address address;

	public BDLocation(double latitude, double longitude, String addrStr, Address address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public Address getAddress() {
		return address;
	}
}
