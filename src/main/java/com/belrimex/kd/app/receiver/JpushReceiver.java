/*
 * Handles JPush broadcasts: it stores the registration ID, records custom messages, tags shown
 * notifications and routes notification taps to the matching screen. A custom message writes two
 * maps into the account preferences, each keyed by JPush message ID: "JpushInfo" holds the raw
 * extras JSON and "Remove" holds a JpushDataInfo with the message type and its repair or order ID.
 * A later notification for the same message ID adds its notification ID to the "Remove" entry and
 * rebroadcasts the update inside the app. Tapping it reads the "JpushInfo" entry, deletes it and
 * opens the detail screen. Each step finds its data only if the custom message with that ID was
 * handled first.
 */
package com.belrimex.kd.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.application.BaseConstants;
import com.belrimex.kd.app.MainActivity;
import com.belrimex.kd.app.OrderDetailActivity;
import com.belrimex.kd.app.ResponseNeedActivity;
import com.belrimex.kd.bean.JpushBackInfo;
import com.belrimex.kd.bean.JpushDataInfo;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.JsonUtils;
import com.belrimex.util.LocalMetheds;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 自定义接收器
 */
public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
    /**
     * Written by processCustomMessage from the extras' "msg_type" value; it is static, so it keeps
     * the last value across receiver instances.
     */
    private static String msgType=null;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every branch except connection-change reads from this bundle, and printBundle loops over
        // it right away.
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[JpushReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[JpushReceiver] 接收Registration Id : " + regId);
            // The ID is kept under "register_id" in the same preferences file as the two message
            // maps.
            PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"register_id",regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            //自定义消息在此处理
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知");
            //接收通知
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            // Puts the last logged-in user back into LocalData, because the process may have been
            // started just to deliver this broadcast.
            String LastLoginInfo= PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME,"LastLogin","");
				if(!LastLoginInfo.equals(""))
				{
					UserInfo mUserInfo=new Gson().fromJson(LastLoginInfo, UserInfo.class);
					LocalData.getInstance().setUserInfo(mUserInfo);
				}
            // "0" is the default used when nothing has been saved yet; any saved value is a JSON
            // map from message ID to JpushDataInfo JSON.
            String num=PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME,"Remove","0");
            HashMap<String,String> elment=new HashMap<String,String>();
            JpushDataInfo jpushboard=null;
            if(!num.equals("0")){
                Type classtype=new TypeToken<HashMap<String,String>>(){}.getType();
                elment=new Gson().fromJson(num,classtype);
                Type jpushtype=new TypeToken<JpushDataInfo>(){}.getType();
                // Finds the entry processCustomMessage saved under this message ID; with no entry
                // the lookup gives null and Gson returns null, so nothing is tagged or broadcast.
                JpushDataInfo jpush=new Gson().fromJson(elment.get(bundle.getString(JPushInterface.EXTRA_MSG_ID)),jpushtype);
                if(jpush!=null){//没有保存过的消息不记录
                    jpush.setNotificationid(notifactionId);
                    jpushboard =jpush;
                    elment.put(bundle.getString(JPushInterface.EXTRA_MSG_ID),new Gson().toJson(jpush));
                }

            }else{
                //出现问题的提示语句
                Log.d("bug","在获取notificationid的时候出了问题");
            }
            // This runs even when "Remove" was "0", so the key then holds "{}" and later reads
            // take the parse path.
            String temp=new Gson().toJson(elment);
            PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"Remove",temp);
            //发送信息进行UI改变。首先判断是否需要发送
            Intent boardintent=new Intent();

            // Only "msg" and "orderstatus" are rebroadcast. A "stop" entry still gets its
            // notification ID saved but sends no broadcast.
            if(jpushboard!=null){
                if(jpushboard.getMsgType().equals("msg")){
                    boardintent.putExtra("repairId",jpushboard.getRepairid());//描述的是repair_id
                    boardintent.setAction("com.android.action.msg");
                    context.sendBroadcast(boardintent);
                }else if(jpushboard.getMsgType().equals("orderstatus")){
                    // The order ID was saved in the repairid field, so the same getter serves both
                    // cases.
                    boardintent.putExtra("order_id",jpushboard.getRepairid());//描述的是order_id
                    boardintent.setAction("com.android.action.orderstatus");
                    context.sendBroadcast(boardintent);
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[JpushReceiver] 用户点击打开了通知");
            // This is the raw-extras map written by processCustomMessage, not the "Remove" map.
            String data=PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME,"JpushInfo","0");
            if(data.equals("0")){
                CustomToast.show("jpush报错");
                return;
            }
            else{
                // The notification's message ID is the key that links this tap to the custom
                // message saved earlier.
                String msgid=bundle.getString(JPushInterface.EXTRA_MSG_ID);//获取当前点击消息的ID
                Type classtype1=new TypeToken<HashMap<String,String>>(){}.getType();
                HashMap<String,String> map=new Gson().fromJson(data,classtype1);
                Type classtype2=new TypeToken<JpushBackInfo>(){}.getType();
                // The stored value is the raw extras JSON string, parsed here directly as a
                // JpushBackInfo.
                JpushBackInfo d2=new Gson().fromJson(map.get(msgid),classtype2);//获取当前ID对应的消息体
                //移除消息
                map.remove(msgid);
                String saveData=new Gson().toJson(map);
                PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"JpushInfo",saveData);
                // A toast is shown when no custom message was saved under this ID.
                if(d2==null){//没有保存该消息
                    CustomToast.show("jpush报错");
                }else if(d2.getMsgType().equals("msg")){//意味着有新消息
                    Intent i = new Intent(context, ResponseNeedActivity.class);
                    i.putExtra("tag","1");
                    i.putExtra("jpush",1);//代表从通知消息进入，
                    i.putExtra("repair_id",d2.getRepairId());//描述的是repair_id
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);//打开一个新的Activity
                    // If the app is not running, MainActivity is started first with action 10,
                    // then the detail screen. The same steps follow in each branch below.
                    if(!LocalMetheds.isRunningApp(context,"com.belrimex.kd.app")){
                        Intent intent1=new Intent(context, MainActivity.class);
                        intent1.putExtra("action",10);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);//打开一个新的Activity
                        context.startActivity(intent1);
                    }
                    context.startActivity(i);
                }else if(d2.getMsgType().equals("orderstatus")){
                    Intent i = new Intent(context, OrderDetailActivity.class);
                    i.putExtra("orderId",d2.getOrderId());
                    i.putExtra("jpush",1);//代表从通知消息进入，
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);//打开一个新的Activity
                    if(!LocalMetheds.isRunningApp(context,"com.belrimex.kd.app")){
                        Intent intent1=new Intent(context, MainActivity.class);
                        intent1.putExtra("action",10);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);//打开一个新的Activity
                        context.startActivity(intent1);
                    }
                    context.startActivity(i);
                }else if(d2.getMsgType().equals("stop")){
                    Intent i = new Intent(context, OrderDetailActivity.class);
                    i.putExtra("orderId",d2.getOrderId());
                    i.putExtra("isStop","1");
                    i.putExtra("jpush",1);//代表从通知消息进入，
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);//打开一个新的Activity
                    if(!LocalMetheds.isRunningApp(context,"com.belrimex.kd.app")){
                        Intent intent1=new Intent(context, MainActivity.class);
                        intent1.putExtra("action",10);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);//打开一个新的Activity
                        context.startActivity(intent1);
                    }
                    context.startActivity(i);
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
            // The connection-change extra is a boolean, so it is read from the intent directly
            // with false as the default.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG,"[JpushReceiver]" + intent.getAction() +" connected state change to "+connected);
        }else{
            Log.d(TAG, "[JpushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "key, value" line per extra for the debug log above.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Bundle.getString returns null for non-String values, so the int notification ID and
            // the boolean connection flag are read with their own getters.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    //保存自定义消息的数据
    private void processCustomMessage(Context context, Bundle bundle) {
        // Loads the "JpushInfo" map; "0" means it has never been saved, and the map then starts
        // empty.
        String data=PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME,"JpushInfo","0");
        HashMap<String,String> map=new HashMap<String,String>();
        //取出数据
        if(!data.equals("0")){
            Type classtype1=new TypeToken<HashMap<String,String>>(){}.getType();
            map=new Gson().fromJson(data,classtype1);
        }
        // Nothing is recorded when the extras are missing or empty, but "JpushInfo" is still
        // rewritten at the end.
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extras != null && extras.length() != 0) {
            JsonElement jsonelement = JsonUtils.getJsonElement(extras);
            JsonObject jsonobject = JsonUtils.getJsonObject(jsonelement);
            String msgid=bundle.getString(JPushInterface.EXTRA_MSG_ID);
            if (jsonobject != null) {
                // The "msg_type" value picks which ID field is read next and which detail screen a
                // later tap opens.
                msgType = JsonUtils.getJsonString(jsonobject.get("msg_type"));

                Type classtype1=new TypeToken<HashMap<String,String>>(){}.getType();
                //数据处理先将Remove取出，针对不同状态进行处理
                String num=PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME,"Remove","0");
                // Example: message ID M1 with extras {"msg_type":"msg","repair_id":"R1"} adds M1
                // to "Remove" with a JpushDataInfo holding R1 and "msg", and adds M1 to
                // "JpushInfo" with the raw extras string.
                if(msgType.equals("msg")) {
                    String repairId = JsonUtils.getJsonString(jsonobject.get("repair_id"));
                    HashMap<String, String> elment = new HashMap<String,String>();
                    // Both branches build the same entry. They differ only in whether existing
                    // "Remove" entries are loaded first so they are kept.
                    if (!num.equals("0")) {

                        elment = new Gson().fromJson(num, classtype1);
                        //对保存的进行解析得出对应的数据
                        JpushDataInfo jpushdata = new JpushDataInfo();
                        jpushdata.setRepairid(repairId);
                        jpushdata.setMsgType(msgType);
                        // A repeated message ID replaces its earlier entry, and any notification
                        // ID set on it is lost.
                        elment.put(msgid, new Gson().toJson(jpushdata));
                    } else {//第一次存储
                        //进行储存
                        JpushDataInfo jpushdata = new JpushDataInfo();
                        jpushdata.setRepairid(repairId);//描述的是repair_id
                        jpushdata.setMsgType(msgType);
                        elment.put(msgid, new Gson().toJson(jpushdata));
                    }
                    //进行保存
                    String temp = new Gson().toJson(elment);
                    PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "Remove", temp);
                }else if(msgType.equals("orderstatus")||msgType.equals("stop"))
                {
                    HashMap<String, String> orderelement = new HashMap<String,String>();
                    // "orderstatus" and "stop" messages carry "order_id" in place of "repair_id".
                    String orderid = JsonUtils.getJsonString(jsonobject.get("order_id"));
                    if(!num.equals("0")){
                        orderelement= new Gson().fromJson(num,classtype1);
                        JpushDataInfo jpushdata=new JpushDataInfo();
                        // The order ID goes into the repairid field so the notification handler
                        // can read both kinds through one getter.
                        jpushdata.setRepairid(orderid);//描述的是order_id
                        jpushdata.setMsgType(msgType);
                        orderelement.put(msgid,new Gson().toJson(jpushdata));
                    }else{//第一次存储
                        //进行储存
                        JpushDataInfo jpushdata=new JpushDataInfo();
                        jpushdata.setRepairid(orderid);//描述的是order_id
                        jpushdata.setMsgType(msgType);
                        orderelement.put(msgid,new Gson().toJson(jpushdata));
                    }
                    String temp=new Gson().toJson(orderelement);
                    PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"Remove",temp);
                }
                // Only messages whose extras parse as a JSON object reach this point. Other
                // message types are kept here too, even though no entry is written for them in
                // "Remove".
                map.put(msgid,extras);//存储所有的数据
            }
        }
        // Saved on every call, so a "0" value becomes "{}" after the first custom message, even if
        // it is not recorded.
        String saveData=new Gson().toJson(map);//进行保存
        PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"JpushInfo",saveData);

    }
}
