/*
 * Posts a phone number to the send-code endpoint and shows the outcome as a toast.
 */
package com.belrimex.volley.net;

import com.android.volley.VolleyError;
import com.belrimex.base.DataResult;
import com.belrimex.ui.CustomToast;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GetYzm{
    public static void getYzm(String phone){
        Type classtype  = new TypeToken<DataResult<String>>() {}.getType();
        Map<String, String> param = new HashMap<>();
        param.put("mobile", phone);
        // The system property "kdx.yzm", when set, replaces the default endpoint.
        String url = System.getProperty("kdx.yzm", "http://203.0.113.10/kd/admin.php/user/sendcode");
        VolleyUtil.postObjectApi(url, param, classtype, new ResponseListener<DataResult<String>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error codes arrive as the VolleyError message and are compared as strings. Code
                // 302 and every other failure show the same toast.
                if("301".equals(error.getMessage())){//手机号为空
                    CustomToast.show("手机号不能为空!");
                }else if("302".equals(error.getMessage())){//发送失败
                    CustomToast.show("发送失败!");
                }else{//超时、无网络等
                    CustomToast.show("发送失败!");
                }
            }

            @Override
            public void onResponse(DataResult<String> response) {
                // A null response shows nothing.
                if (response != null) {
                    String msg = response.getMsg();
                    CustomToast.show(msg);
                }
            }
        });
    }
}
