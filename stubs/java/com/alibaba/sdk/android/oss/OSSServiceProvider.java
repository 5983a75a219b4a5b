// Stand-in for the Aliyun OSS 1.x SDK's OSSServiceProvider: hands out the shared OSSService.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static final OSSService SERVICE = new OSSService();

	public static OSSService getService() {
		return SERVICE;
	}
}
