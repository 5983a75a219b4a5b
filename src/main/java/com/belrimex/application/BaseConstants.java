/*
 * Holds the app-wide constants: preference keys, preference file names, external-storage folder
 * paths, cache type codes, size and paging limits, socket settings and the HTTP endpoint URLs.
 * Most of the non-final fields are built once, during class initialization. The root folder name
 * is read from a string resource through BaseApplication, and the file names and paths are
 * concatenated from it. Every endpoint URL is concatenated from a base address taken from a system
 * property. These strings are computed only once, so later assigning a new root name or base
 * address does not change the strings already built from them.
 */
package com.belrimex.application;

import android.os.Environment;

import com.belrimex.kd.app.R;

import java.io.File;

/**
 * Static fields are initialized in textual order the first time a non-constant field is read, and
 * that first read calls BaseApplication.getInstance(). The application object must therefore exist
 * before code touches fields such as Save_RootFile, the paths or the URLs. Literal static final
 * fields are compile-time constants that are copied into the calling code, so reading them does
 * not start this initialization.
 */
public class BaseConstants {

    /**
     * This is a compile-time constant, so callers keep the value true even if the class is never
     * initialized; changing it needs those callers to be recompiled.
     */
    public static final boolean isCancelable = true;
    public static final String PushId = "PushId";
    public static final int StatusCode_OK = 200;

    /** 本地存放用户上传或下载的avatar主目录 **/
    public static String Save_RootFile = BaseApplication.getInstance().getString(R.string.app_name_en);

    // preferences参数：启动图片
    public static final String SharedPreferences_StartPic = "StartPic";
    // preferences参数：登录信息
    public static final String SharedPreferences_LoginInfo = "LoginInfo";
    // preferences参数：上次登录信息
    public static final String SharedPreferences_LastLogin = "LastLogin";
    public static final String SharedPreferences_LastViews = "LastViews";
    public static final String SharedPreferences_Settings = "Settings";
    public static final String SharedPreferences_token = "token";
    public static final String SharedPreferences_isInstallShortCut = "isInstallShortCut";
    // preferences参数：极光推送信息
    public static final String SharedPreferences_Jpush = "JpushInfo";
    /**
     * These two keys are used alongside the JpushInfo preference name above, presumably for
     * entries inside it, so they should stay distinct from each other.
     */
    public static final String SharedPreferences_Jpush_Chant = "Chant";
    public static final String SharedPreferences_Jpush_RemoveId = "Remove";

    // preferences参数注册安装中gcm的反馈操作ID
    public static final String SharedPreferences_RegisterId = "RegisterId";

    // preferences参数pushid
    public static final String SharedPreferences_PushId = "SP_PushId";

    public static final String SharedPreferences_isRegisterPhone = "isRegisterPhone";

    // preferences参数首次开启程序：是否显示登录引导界面
    public static final String SharedPreferences_isFirstOpenSoft = "isFirstOpenSoft";
    public static final String SF = "SF"; //发送的app SP
    public static final String PUSH_TITLE = "通知";
    /**
     * Each of these names is the fixed package prefix, the root name and a suffix, so a root name
     * of X gives the prefix followed by ".X.settings". Save_RootFile must stay declared above
     * these lines: moving it below them makes the initializers an illegal forward reference.
     */
    public static String Settings_NAME = "com.belrimex." + Save_RootFile + ".settings";
    public static String AccountManager_NAME = "com.belrimex." + Save_RootFile + ".accountmanager";
    public static String UPDATE_NAME      = "com.belrimex." + Save_RootFile + ".update";
    public static String LastViews_NAME = "com.belrimex." + Save_RootFile + ".lastviews";
    public static String PushInfoServiceName = "com.belrimex." + Save_RootFile + ".pushinfo.Push_Service";
    public static String Settings_Auther      = "com.belrimex." + Save_RootFile + ".auther";
    public static String Push_RegisterId      = "com.belrimex." + Save_RootFile + ".push.registerId";
    /**
     * This concatenates the File returned by getExternalStorageDirectory(), which turns into its
     * path string, and joins the parts with a literal "/". The paths below use File.separator
     * instead, which is the same "/" on Android.
     */
    public static String FILE_SAVEPATH = Environment.getExternalStorageDirectory() + "/" + Save_RootFile + "/cache/portrait/";

    /**
     * This is built the same way as the preference names above, so it also changes with the root
     * name.
     */
    public static String Account = "com.belrimex." + Save_RootFile + ".selectjoinmeetinguser";
    //file行
    public static String CAMERA_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "camera";
    public static String CROP_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "/crop";
    public static String COMPRESS_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "compress";
    public static String CACHE_FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "cache/filecache/";
    public static String CACHE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "cache/imgcache/";
    public static String CACHE_IMG_TEMP_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "cache/uploadimg/";
    public static String CACHE_SAVE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "imgs/";
    public static String CACHE_FACE_IMG_PATH = Environment.getExternalStorageDirectory() + File.separator + Save_RootFile + File.separator + "cache/face";
    /**
     * getPath() gives the same text that concatenating the File directly gives in the lines above,
     * so this path is built just like its neighbours.
     */
    public static String NOMEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + Save_RootFile + File.separator + "cache/.nomedia/";
    /**
     * These type codes run from 0 to 5 and must stay distinct, because each one stands for a
     * separate way of treating a cached file.
     */
    public static final int CACHE_FILETYPE_FILE = 0;
    public static final int CACHE_FILETYPE_FACE_IMG = 1;  //公共表情类型
    public static final int CACHE_FILETYPE_SAVE_IMG = 2;//保存前图片状态
    public static final int CACHE_FILETYPE_IMG = 3;          //图片默认状态
    public static final int CACHE_FILETYPE_IMG_SCALESMALL = 4;       //图片小图
    public static final int CACHE_FILETYPE_IMG_SCALEBIG = 5;       //图片大图

    /**
     * 512 * 1000 evaluates to 512000, using a factor of 1000 rather than 1024.
     */
    public static final long FILE_IMAGE_MAXSIZE = 512 * 1000;
    public static String FACE_IMG_CONTAIN_PATH = "static/image/smiley/";
    public static int DEFAULT_FACE_WIDTH = 40;
    public static int DEFAULT_AVATER_WIDTH = 80;
    public static int DEFAULT_LOG_AVATER_WIDTH = 150;
    public static int RESULT_TEXTSIZE = 10; //请求中textview的 最大字数

    /**
     * This shares the value 1 with IMGTYPE_SCALE below, but the two are separate constants and
     * either can change on its own.
     */
    public static final int SCALE_DEFAULT = 1;//默认压缩

    /**
     * These limits are plain mutable statics, so code that assigns to them changes the value for
     * every later reader in the process.
     */
    public static int RESULT_PAGECOUNT = 40;
    public static int RESULT_THEMESHIN = 50;
    public static int RESULT_COMMENT_DEFAULT = 20;
    public static int RESULT_COMMENT_PARENT = 30;

    /** 引导页展示图片集合  **/
    public static int[] newFunctionHintPics = {R.drawable.ic_launcher};

    /**
     * The delay and the period are both 30000, so the first run and each repeat happen at the same
     * interval.
     */
    public static final int Time_DELAY = 30000;
    public static final int Time_PERIOD = 30000;

    /**
     * These four image-handling modes take the values 0 to 3 and must stay distinct from each
     * other.
     */
    public static int IMGTYPE_INYERCEPT = 0;//不图片不压缩
    public static int IMGTYPE_SCALE = 1;//图片压缩
    public static int IMGTYPE_HOME = 2;//首页图片特殊处理
    public static int IMGTYPE_NORMAL = 3;//默认状态图片压缩

    /**socket**/
    public final static String HostIp = "test.server.example";
    /**
     * The host and port are compile-time constants, while the two 5000 timeouts are kept as
     * separate values for connecting and for the socket itself.
     */
    public final static int HostPort = 8155;
    public final static int TimeoutConnection = 5000;
    public final static int TimeoutSocket = 5000;


    //================================================================接口地址
    public static String PACKAGE_ZS = "http://api.service.example:8181/kdx"; // 正式接口包
    /**
     * BEGIN_UTL uses PACKAGE_CS whenever the kdx.api system property is not set. The property is
     * read once, during class initialization.
     */
    public static String PACKAGE_CS = "http://api.service.example:8181/kdx/v2"; // 测试接口包
    /**
     * Every URL below is this base followed by a path, for example the login URL is the base plus
     * "/index.php/api/user/loginreg". Setting the property after the class has loaded changes none
     * of them.
     */
    public static String BEGIN_UTL = System.getProperty("kdx.api", PACKAGE_CS);//接口基地址
    //用户模块
    public static String LOGIN_URL=BEGIN_UTL+"/index.php/api/user/loginreg";//用户登录
    /**
     * The URLs are non-final statics built by concatenation, so they are fixed at class load and
     * can only be changed later by assigning to each field.
     */
    public static String YZM_URL=BEGIN_UTL+"/index.php/api/user/sendcode";//用户验证码接口
    public static String REGISTER_URL=BEGIN_UTL+"/index.php/api/user/register";//用户注册
    public static String RESETMOBILE_URL=BEGIN_UTL+"/index.php/api/user/resetMobile";//提交用户修改手机
    public static String UPDATEUSER_URL=BEGIN_UTL+"/index.php/api/user/update";//更新用户信息

    public static String ADDADRS_URL=BEGIN_UTL+"/index.php/api/address/add";//添加地址
    public static String UPDATEADRS_URL=BEGIN_UTL+"/index.php/api/address/update";//修改地址
    public static String ADRSLIST_URL=BEGIN_UTL+"/index.php/api/address/all";//获取用户所有地址
    public static String SET_DEFAULTADRS_URL=BEGIN_UTL+"/index.php/api/address/setDefault";//设置默认地址
    public static String DELETEADRS_URL=BEGIN_UTL+"/index.php/api/address/del";//删除用户地址

    //设备模块
    public static String USERAPPLIST_URL=BEGIN_UTL+"/index.php/api/UserApp/list";//获取用户设备列表
    public static String APPLIANCES_SEARCH=BEGIN_UTL+"/index.php/api/appliance/search";//搜索通用设备
    public static String APPLIANCES_LIST=BEGIN_UTL+"/index.php/api/appliance/list";//根据品牌型号获取通用设备
    /**
     * ADDAPP further down holds exactly the same path, so the two fields produce equal strings.
     */
    public static String ADD_USER_APPLIANCE=BEGIN_UTL+"/index.php/api/UserApp/add";//添加基本设备
    public static String DELETE_USER_APPLIANCE=BEGIN_UTL+"/index.php/api/UserApp/del";//删除用户设备
    public static String UPDATE_USER_APPLIANCE=BEGIN_UTL+"/index.php/api/UserApp/Update";//更新用户设备
    public static String TYPE=BEGIN_UTL+"/index.php/api/appliance/typelist";//类别列表
    public static String PROTECT=BEGIN_UTL+ "/index.php/api/appliance/protectlist";//保修列表
    public static String BRAND=BEGIN_UTL+"/index.php/api/appliance/brandlist";//品牌列表
    /**
     * ADDNOTUSE below holds the same voucher list path as this field.
     */
    public static String BILLNOTUSER= BEGIN_UTL+"/index.php/api/voucher/list";//用户优惠券不可用列表
    public static String ADDAPP=BEGIN_UTL+"/index.php/api/UserApp/add";//添加用户设备

    //优惠券模块
    public static String ADDVOU= BEGIN_UTL+"/index.php/api/voucher/add";//用户添加优惠券
    public static String ADDNOTUSE= BEGIN_UTL+"/index.php/api/voucher/list";//用户不可用优惠券
    public static String ADDUSE= BEGIN_UTL+"/index.php/api/voucher/uselist";//用户可用优惠券

    //订单模块
    public static String ORDER_LIST_WAIT= BEGIN_UTL+"/index.php/api/userRequir/list";//待处理列表
    public static String ORDER_LIST_ALREADY= BEGIN_UTL+"/index.php/api/userOrder/list";//已接受列表
    public static String ORDER_LIST_COMPLETE= BEGIN_UTL+"/index.php/api/userOrder/CompleteList";//完成的需求+订单
    /**
     * Previewing a requirement and confirming it use two separate endpoints, preview here and add
     * on the next line.
     */
    public static String SENDNEED= BEGIN_UTL+"/index.php/api/userRequir/preview";//发布需求
    public static String TRUESEND= BEGIN_UTL+"/index.php/api/userRequir/add";//确认发布需求

    public static String GETINFO = BEGIN_UTL+"/index.php/api/UserApp/View";//需求发布是获取设备信息
    public static String SENDPROTECT = BEGIN_UTL+"/index.php/api/userRequir/protect";//发布保修
    public static String ANSWARBACK = BEGIN_UTL+"/index.php/api/userRequir/Reply";//回复
    public static String REPLYLIST = BEGIN_UTL+"/index.php/api/userRequir/replyList";//回复列表

    public static String EXPRESS = BEGIN_UTL+"/index.php/api/wl/wllist";//物流列表
    public static String MAKEORDER = BEGIN_UTL+"/index.php/api/UserOrder/ROrderView";//生成订单
    public static String ORDERTYPE = BEGIN_UTL+"/index.php/api/userRequir/ReturnType";//获取接单方式
    public static String ADDORDER = BEGIN_UTL+"/index.php/api/userOrder/add";//提交订单
    public static String GETADDR = BEGIN_UTL+"/index.php/api/address/latitude";//通过经纬度搜索地址
    public static String ORDERCHARGE = BEGIN_UTL+"/index.php/api/userOrder/comment";//用户订单收费

    public static String NEEDDETAIL = BEGIN_UTL+"/index.php/api/userOrder/appView";//需求详情
    public static String OFFER = BEGIN_UTL+"/index.php/api/UserOrder/confirmBj";//卖家报价
    /**
     * The deposit, full payment and repair payment endpoints sit under orderPay, while the zero
     * and cash payments further down sit under userOrder.
     */
    public static String PAYEARNEST = BEGIN_UTL+"/index.php/api/orderPay/advance";//订金支付
    public static String PAYALL = BEGIN_UTL+"/index.php/api/orderPay/orderPay";//全款支付
    public static String MSG = BEGIN_UTL+"/index.php/api/userOrder/orderMsg";//订单消息
    public static String SELLERDETAIL = BEGIN_UTL+"/index.php/api/userOrder/MerchantView";//商家详情
    public static String WORKERDETAIL = BEGIN_UTL+"/index.php/api/userOrder/MasterView";//师傅详情
    public static String ORDERSTATUE = BEGIN_UTL+"/index.php/api/userOrder/orderDetail";//订单详情状态
    public static String FILTER = BEGIN_UTL+"/index.php/api/userRequir/protectlist";//保修筛选
    public static String DELREPAIR = BEGIN_UTL+"/index.php/api/userRequir/DelRepair";//取消保修需求
    public static String GIVEORDER = BEGIN_UTL+"/index.php/api/userOrder/GiveOrder";//验收
    public static String PROTECTCOMFIRM = BEGIN_UTL+"/index.php/api/userOrder/ProtectOrder";//有疑问
    public static String PRODUCTDETAIL = BEGIN_UTL+"/index.php/api/userRequir/protectView";//保修详情
    public static String PRODUCTPAY = BEGIN_UTL+"/index.php/api/orderPay/protectPay";//保修订单支付
    public static String DELETEORDER = BEGIN_UTL+"/index.php/api/userOrder/delOrder";//删除订单
    public static String PAYZERO = BEGIN_UTL+"/index.php/api/userOrder/pay";//挂0支付
    public static String PAYCARSH = BEGIN_UTL+"/index.php/api/userOrder/cashpay";//现金付款
    /**
     * The refund flow spans four endpoints: reasons, submit, add and view.
     */
    public static String REFUND_LIST = BEGIN_UTL+"/index.php/api/userRefund/reasons";//退款中的理由列表
    public static String REFUND_SUBMIT = BEGIN_UTL+"/index.php/api/userRefund/submit";//提交
    public static String REFUND_ADD = BEGIN_UTL+"/index.php/api/userRefund/add";//申请退款
    public static String REFUND_DETAIL = BEGIN_UTL+"/index.php/api/userRefund/view";//退款详情
    /**
     * Holds two string keys, namespaced by a library package path, for passing an image list and a
     * selected position; both are literal compile-time constants, so reading them does not
     * initialize the outer class.
     */
    public static class Extra {
        public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
        public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";
    }


}
