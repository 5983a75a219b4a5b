// Stand-in for the Aliyun OSS 1.x SDK's OSSBucket: a named bucket.
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
	private final String name;

	public OSSBucket(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
