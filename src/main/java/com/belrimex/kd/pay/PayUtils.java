/*
 * Builds and signs the order string for the mobile.securitypay service. getOrderInfo joins the
 * fixed merchant fields and the caller's values as key="value" pairs separated by &. sign makes an
 * RSA signature with SHA-1 over a string and returns it in Base64, and getSignType supplies the
 * matching sign_type pair.
 */
package com.belrimex.kd.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** 支付宝移动支付（mobile.securitypay）订单信息与签名 */
public class PayUtils {

    public static final String PARTNER = "2088000000000000";
    public static final String SELLER = "pay@kd.example";
    // 商户私钥，pkcs8格式：为本项目生成，并非支付宝的密钥
    public static final String RSA_PRIVATE = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgKPEpUJLErYSCeX2VodVj4ZInPm8vwhZMiSJuVNKMAL1s38j8MdFN7MfOyc1+IRotsimozrUNNhf0vSKIptRN0IMK/XCZYT+wBtHUxIXBMXFUidLrGPq1A5DYcOIOSKPZuwpStoMARRa4IhLylSsTH/FaHqea20F0DEf3Hk2+rgudQEiN3IMzZCATKGpSDlgAOq9gEx4t6PpW8VoWZmIfnftIH5tj9dZTHnbU4P5B7RDo82DnfPPZOYdJkUJXgL4ILzNUNf14tBAIyCJRplOv6Mro9FjGEsMxNQS4qqA04h4HFSbHoAdyXyksiU2Py4ZRasT5G4ivISP0c6CxPTM14F3ivnSPYTSfz4T8FgPHRWOHELA3Mf5A6OFl7pt+Bo9wEOLZ8EApDhIGMdFMKGGoA2WDQDVL/zVU8MjhICF4IPngIj5asDfGvNlvwQEGirBufVTWGCz5eoM0aEDrhDd7Yn7cOg+3SVjnOs8S7R8alEh4tBk6U3vqQ3RETAJJNBOTzagGCHSuxMIsg+72+TzFHiBHU6MmNXD32NnPaJxxLJSd4cj5u8/nojoUdmutnxPAWGd+7zyw2l+7IVAeOxCIY0YmJvBC9gvYizHm4pNZgfT/AAJyWdIpJqqdO2G3V8Ghu+PPIBHFRBgNB/bd0ttKOKExhS9HbrDhSRe4+LuhVtEQBzjAqPq2IdcMSlW4E9P6gUvg3EjBcJPhYKaiys6ATZcS1HVjT6QFsiFUn4EO7oQU7MVulmSUrCfGdYMxRtgowwz1a7keOpYd8vyre+EEXongcSSwvaimF12D==";

    /**
     * The field order is fixed and each value goes in as given inside quotes; a price of "0.01"
     * becomes total_fee="0.01".
     */
    public static String getOrderInfo(String outTradeNo, String subject, String body, String price, String notifyUrl) {
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    /** RSA(SHA1)签名，返回base64；调用方再做URL编码 */
    public static String sign(String content) {
        try {
            // The key is decoded from its Base64 PKCS#8 text again on every call.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line, so no line breaks end up in the signed
            // parameter.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad key or a missing algorithm, returns null, so callers must
            // check before using the result.
            return null;
        }
    }

    public static String getSignType() {
        // "RSA" matches the SHA1WithRSA algorithm that sign uses.
        return "sign_type=\"RSA\"";
    }
}
