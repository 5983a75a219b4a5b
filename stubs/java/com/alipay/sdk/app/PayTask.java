// Stand-in for the Alipay SDK's PayTask (billing): answers unpaid unless a test's own call set the answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "resultStatus={4000};memo={未支付};result={}";
	private static String nextResult;

	public PayTask(Activity activity) {
	}

	/** Sets the answer of the next pay() call only. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	public String pay(String payInfo) {
		return takeResult();
	}

	private static synchronized String takeResult() {
		String result = nextResult != null ? nextResult : UNPAID;
		nextResult = null;
		return result;
	}
}
