// Stand-in for the Aliyun OSS 1.x SDK's OSSData: uploads store the bytes in a local folder (kdx.oss.dir).
package com.alibaba.sdk.android.oss.storage;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OSSData {
	private final OSSBucket bucket;
	private final String key;
	private byte[] data;
	private String type;

	public OSSData(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void setData(byte[] data, String type) {
		this.data = data;
		this.type = type;
	}

	/**
	 * Empty here; the OSS SDK turns on MD5 checking of uploads.
	 */
	public void enableUploadCheckMd5sum() {
	}

	/**
	 * Writes to a local file instead of uploading to OSS; the content type is unused.
	 */
	public void uploadInBackground(final SaveCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dir = System.getProperty("kdx.oss.dir", System.getProperty("java.io.tmpdir") + "/kdx-oss");
				File file = new File(dir + "/" + bucket.getName() + "/" + key);
				try {
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(key);
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(key, new OSSException(e.toString()));
						}
					});
				}
			}
		}).start();
	}
}
