/*
 * Builds every address the app uses to reach its backend. GET requests put the API name in an a=
 * query parameter after the base url, POST requests append the name directly, and image requests
 * may be routed through a server-side resizing script. The nested name class holds the API name
 * strings passed to these builders. Cache paths and size limits are fixed once when the class
 * initializes. That step reads the app name through BaseApplication.getInstance(), so the
 * application instance must exist before ApiConfig is first used.
 */
package com.belrimex.kd.bean;

import android.os.Environment;

import com.belrimex.application.BaseApplication;
import com.belrimex.kd.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Api接口适配器，调用api接口，修改这个类
 */
public class ApiConfig {
	
	/**
	 * Public and non-final, so any assignment changes the value for every caller that reads it
	 * afterwards.
	 */
	public static int TimeoutConnection=5000;
	public static int TimeoutSocket=5000;
	public static int pageSize=5;
	
	/**
	 * Base for all built URLs; it ends with a slash, so appended names and the ?a= query join it
	 * directly. urlImageSource copies it once at class load, so reassigning url later does not
	 * update that field.
	 */
	public static  String url="http://api-server.example/kdx/index.php/api/";
	
	public static String updateUrl(){
    	return "http://update-server.example/app/kdxapp/android/android_update_user.txt";
    }
	
	public static String attPostAPIUrl(){
        return url+"attpostapi.php";
    }
	
    /**
     * Example: apiname "getshopping" with {page=1} gives url + "?a=getshopping&page=1". Parameters
     * are joined in the map's key iteration order. Only the SearchDate value is URL-encoded as
     * UTF-8; every other value is appended as is, and a null map adds nothing after a=.
     */
    public static String getApiGetUrl(String apiname,Map<String, String>param){
        String urlGet = url+"?a="+apiname;
        if(param!=null){
        	for (String key : param.keySet()) {  
        		String value=param.get(key);
        		if(key.equals("SearchDate")){
        			try {
        				value=URLEncoder.encode(param.get(key), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
        			urlGet=urlGet+"&"+key+"="+value;
        		}else{
        			urlGet=urlGet+"&"+key+"="+param.get(key);
        		}
        	}
        }
        System.out.println("url-->"+urlGet);
        return urlGet;
    }
    
    /**
     * No query string is added: the API name becomes the last path segment, so "sendsms" gives url
     * + "sendsms".
     */
    public static String getApiPostUrl(String apiname){
        String urlPost = url+apiname;
        System.out.println("url-->"+urlPost);
        return urlPost;
    }
    
    /**
     * API name constants passed to getApiGetUrl and getApiPostUrl; they are non-final and can be
     * reassigned.
     */
    public static class name{
    	/**
    	 * 获取验证码
    	 */
        public static String SendSms="sendsms";
        
        /**
    	 * 校验验证码
    	 */
        public static String CheckCode="checkcode";
        
        
        public static String ShoppingAdd="shoppingadd";
        public static String GetShopping="getshopping";
        public static String ShoppingEdit="shoppingedit";
        public static String PhoneOrderAdd="phone_orderadd";
        public static String PhoneGoodsTypeFather="phone_goodstypefather";
        public static String PhoneGoodsTypeSon="phone_goodstypeson";
        public static String PhoneGoodsListByType="phone_goodslistbytype";
        public static String PhoneOrderList="phone_orderlist";//手机订单列表
        public static String PhoneOrderAttachmentList="phone_orderattachmentlist";
        public static String PhoneOrderBill="phoneorderbill";
        public static String PhoneOrderListPay="phone_orderlist_pay";
        public static String PhoneOrderListNoPay="phone_orderlist_nopay";
        public static String PayMoney="pay_money";        
        public static String PayAlipay="pay_zhifubao";
        public static String GetGoodsDetail="getgoodsdetail";
        public static String ShoppingDelete="shoppingdelete";
    }
    
    static String Save_RootFile=BaseApplication.getInstance().getString(R.string.app_name_en);
    public static final String CACHE_SAVE_IMG_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Save_RootFile+"/cache/save/";          //需要存储至本地的图片路径
    public static final String CACHE_IMG_TEMP_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Save_RootFile+"/cache/temp/";          //不需要存储至本地的图片路径
    public static final String CACHE_VOICE_TEMP_PATH=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Save_RootFile+"/vioice/";            //录音的临时路径
    /**
     * Size limits in bytes: 102400 here, 204800 for FILE_CHAT_PIC and 512000 for
     * FILE_LARGEIMAGE_MAXSIZE.
     */
    public static final long FILE_IMAGE_MAXSIZE =1024*100L;              //图片最大size,100k      
    public static final long FILE_CHAT_PIC =1024*200L; 
    public static final long FILE_LARGEIMAGE_MAXSIZE =1024*500L;         //图片最大size,500k      
    
    
    /**
     * Read from the kdx.oss.url system property, falling back to the built-in OSS address when
     * that property is unset.
     */
    public static String urlAliyun=System.getProperty("kdx.oss.url", "http://appliance.oss-cn-hangzhou.aliyuncs.com/");

    public static String urlImageSource=url+"checkout/";
    public final static String AboutUsURL="http://203.0.113.10/kdx/index.php/api/user/useraboutus";
    public final static String RegistrationAgreementURL="http://203.0.113.10/kdx/index.php/api/user/userprotocal";
    
    //请求图片服务端加工方式   url图片的原地址 width间接的宽度,height间接的高度,type加工方式
    public static String requestImageUrl(int width,int height,String url,int type){
        // Returns url unchanged unless its last path segment has a file extension other than .gif
        // and type is not 2. Types 0 and 1 route it through imageandroidapi.php with scale 0 or 1,
        // and any other type acts like 0. For example, width 100, height 80, type 1 and
        // ".../b.jpg" give ApiConfig.url +
        // "imageandroidapi.php?width=100&height=80&scale=1&path=.../b.jpg", with path not encoded.
        String urlSource=url;
        StringBuffer buff=new StringBuffer();
        if(url.contains("/")){       //必须包含一个斜杠
            String fileName=url.substring(url.lastIndexOf("/")+1); //文件名
            if(fileName.contains(".")){   //包含文件后缀名的点
                String suffix=fileName.substring(fileName.lastIndexOf("."));
                //gif图片不做加工
                if(suffix.equalsIgnoreCase(".gif")){
                    return url;
                }
                switch (type) {
                case 0:
                	 // ApiConfig.url is qualified because the parameter url hides the static
                	 // field.
                	 buff.append(ApiConfig.url).append("imageandroidapi.php?width=").append(width)
               	     .append("&height=").append(height).append("&scale=0").append("&path=").append(url);
                    urlSource= buff.toString();
                    break;
                case 1:
                    buff.append(ApiConfig.url).append("imageandroidapi.php?width=").append(width)
               	     .append("&height=").append(height).append("&scale=1").append("&path=").append(url);
                urlSource= buff.toString();
                    break;
                case 2:
                	urlSource=url;
                	break;
                default:
                	buff.append(ApiConfig.url).append("imageandroidapi.php?width=").append(width)
               	     .append("&height=").append(height).append("&scale=0").append("&path=").append(url);
                urlSource= buff.toString();
                }
            }
        }
        return urlSource;
    }
    
  
    
}
