// Stand-in for the Aliyun OSS 1.x SDK's OSSException: an upload failure.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	public OSSException(String message) {
		super(message);
	}
}
