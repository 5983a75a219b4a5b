// Stand-in for the Aliyun OSS 1.x SDK's OSSService: gives buckets and the data objects stored in them.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSService {
	private Context context;

	public void setApplicationContext(Context context) {
		this.context = context;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSData getOssData(OSSBucket bucket, String key) {
		return new OSSData(bucket, key);
	}
}
