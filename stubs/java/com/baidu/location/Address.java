// Stand-in for the Baidu location SDK's Address: the parts of a located address.
package com.baidu.location;

public class Address {
	public String province;
	public String city;
	public String district;
}
