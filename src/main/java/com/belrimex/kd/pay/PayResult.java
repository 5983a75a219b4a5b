/*
 * Splits a payment result string on semicolons and fills resultStatus, result and memo from the
 * matching parts; an empty or null input leaves all three null.
 */
package com.belrimex.kd.pay;

import android.text.TextUtils;

/** 解析支付宝返回：resultStatus={..};result={..};memo={..} */
public class PayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String param : rawResult.split(";")) {
            // resultStatus must be tested before result, because it also starts with "result".
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            } else if (param.startsWith("memo")) {
                memo = getValue(param, "memo");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between "key={" and the last closing brace; for example memo={ok} gives
        // ok.
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }
}
