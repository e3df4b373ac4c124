/*
 * Shared constants: preference keys and defaults, intent extra keys, Handler message codes,
 * storage paths, URLs and the fixed channel list. WebStatus and WeiboShow implement the interface,
 * so these names read unqualified in their code. Every field of an interface is implicitly public,
 * static and final, whatever modifiers are written.
 */
package com.welrilio.yanzhaodaily;

public interface Util {
	/**
	 * Name of the SharedPreferences file; WeiboShow opens it in private mode to read the
	 * SETTING_LIGHT level.
	 */
	public final static String SHARE_YANZHAO = "YANZHAODAILY";
	/**
	 * Intent extra holding a boolean that WeiboShow copies into editMode; a missing extra reads as
	 * false, the same as SHARE_WEIBO_MODE_READ.
	 */
	public final static String SHARE_WEIBO_MODE = "SHARE_WEIBO_MODE" ;
	public final static boolean SHARE_WEIBO_MODE_EDIT = true;
	public final static boolean SHARE_WEIBO_MODE_READ = false;
	/**
	 * WeiboShow puts the SHARE_WEIBO_TITLE extra into its text box and the SHARE_WEIBO_USER extra
	 * into its title bar.
	 */
	public final static String SHARE_WEIBO_TITLE = "SHARE_WEIBO_TITLE" ;
	public final static String SHARE_WEIBO_DATE = "SHARE_WEIBO_DATE" ;
	public final static String SHARE_WEIBO_USER = "SHARE_WEIBO_USER" ;
	public final static String SHARE_YANZHAO_WEIBO = "SHARE_YANZHAO_WEIBO" ;
	public final static String SHARE_RENREN_SESSIONKEY = "SHARE_RENREN_SESSIONKEY" ;
	public final static String SHARE_RENREN_TIMEOUT = "SHARE_RENREN_TIMEOUT" ;
	public final static String SHARE_SINA_SESSIONKEY = "SHARE_SINA_SESSIONKEY" ;
	public final static String SHARE_YANZHAO_BOOKED = "SHARE_YANZHAO_BOOKED" ;
	/**
	 * Matches the sms_body extra key that Android messaging apps read as preset message text.
	 */
	public final static String SHARE_TO_CONTENT = "sms_body" ;
	/**
	 * WeiboShow reads this extra with getInt, so a missing value becomes 0.
	 */
	public final static String SHARE_TO_VENDER = "SHARE_TO_VENDER" ;
	/**
	 * Settings function indices, consecutive from 0 to 4.
	 */
	public final static int CONFIG_FUN_FONT = 0 ;
	public final static int CONFIG_FUN_FAV = 1 ;
	public final static int CONFIG_FUN_UPDATE = 2 ;
	public final static int CONFIG_FUN_ABOUT = 3 ;
	public final static int CONFIG_FUN_LIGHT = 4;
	
	public final static String SETTING_FONT = "SETTING_FONT" ;
	public final static String SETTING_LIGHT = "SETTING_LIGHT" ;
	public final static float SETTING_DEFAULT_LIGHT = 0.8f ;
	public final static int SETTING_DEFAULT_FONT = 10 ;
	public final static String SETTING_FAV_TOTAL = "SETTING_TOTAL" ;
	public final static String SETTING_FAV_TITLE = "SETTING_FAV_TITLE" ;
	public final static String SETTING_FAV_URL = "SETTING_FAV_URL" ;
	public final static String SETTING_USER_NAME = "SETTING_USER_NAME" ;
	public final static String SETTING_USER_PASS = "SETTING_USER_PASS" ;
	public final static String SETTING_AUTO_LOGIN = "SETTING_AUTOLOGIN" ;
	public final static String SETTING_AUTO_PASS = "SETTING_AUTO_PASS" ;
	public final static String SETTING_BOOKING = "SETTING_BOOKING" ;
	public final static int SETTING_FAV_MAX = 50; 
	
	public final static String MAP_CHANNEL_TITLE = "MAP_CHANNEL_TITLE" ;
	public final static String MAP_CHANNEL_HEADLINE = "MAP_CHANNEL_HEADLINE" ;
	public final static String MAP_CHANNEL_DIGEST = "MAP_CHANNEL_DIGEST" ;
	public final static String MAP_CHANNEL_TOTAL = "MAP_CHANNEL_TOTAL" ;
	public final static String MAP_CHANNEL_UNREAD = "MAP_CHANNEL_UNREAD" ;
	public final static String MAP_CHANNEL_ICON = "MAP_CHANNEL_ICON" ;
	public final static String MAP_CHANNEL_ID = "MAP_CHANNEL_ID" ;
	public final static String MAP_CHANNEL_DATE = "MAP_CHANNEL_DATE" ;
	public final static String MAP_CHANNEL_URL = "MAP_CHANNEL_URL" ;

	
	public final static String NEWS_CHANNEL = "NEWS_CHANNEL" ;
	public final static String NEWS_TITLE = "NEWS_TITLE" ;
	public final static String NEWS_URL = "NEWS_URL" ;
	/**
	 * Each directory path ends with a slash, so a bare file name can be appended directly.
	 */
	public final static  String PATH_IN_SD ="/sdcard/yzdsb/";//保存显示的内容为图片
	public final static  String PATH_FOR_IMAGES = "/sdcard/yzdsb/images/";//保存图片资源
	public final static  String PATH_FOR_SINA = "/sdcard/yzdsb/sina/";//保存sina授权
	public final static  String PATH_FOR_RENREN = "/sdcard/yzdsb/renren/";//保存人人授权
	
	public final static String FILENAME = "/notes.txt";
	/**
	 * Three boards of MAX_BOARD_ITEMS (8) items each: board n starts at (n - 1) * 8, giving 0, 8
	 * and 16, and 3 * 8 = 24 items fit in all.
	 */
	final static int VIEW_BOARD_ID_1 = 0;
	final static int VIEW_BOARD_ID_2 = 8;
	final static int VIEW_BOARD_ID_3 = 16;
	final static int MAX_BOARD_ITEMS= 8;
	final static int MAX_VIEW_BOARD= 3;
	/**
	 * Zero-based board indices; index i times MAX_BOARD_ITEMS gives the matching start, e.g.
	 * VIEW_BOARD_3 (2) * 8 = VIEW_BOARD_ID_3 (16).
	 */
	final static int VIEW_BOARD_1 = 0;
	final static int VIEW_BOARD_2 = 1;
	final static int VIEW_BOARD_3 = 2;
	
	final static String URL_PRE  = "http://";
	final static String URL_HOME_YZDSB  = "http://www.news.example/";
	final static String URL_FIND_MY_CODE  = "http://www.news.example";
	
	final static String URL_3G_YZDSB  = "http://m.news.example/";
	/**
	 * Starts with & rather than ?, so it extends a URL that already has a query, e.g.
	 * category.php?id=13 becomes category.php?id=13&night=1.
	 */
	final static String NIGHT_MODE_URL  = "&night=1";
	final static int VERSIONCODE  = 100;
	
	
	/**
	 * Fifteen channels, built once when the interface is initialised and shared by every class
	 * that reads it; only the array reference is final, so its elements can still be replaced. The
	 * sixth constructor argument runs 0 to 14, matching each entry's array index.
	 */
	Channel cnnList_new[] = {
			new Channel(R.drawable.yz,"河北","http://m.news.example/category.php?id=13",0," ",0,"2011-7-31",31),

			new Channel(R.drawable.xw,"精读","http://m.news.example/category.php?id=13",0," ",1,"2011-7-31",20),

			new Channel(R.drawable.gj,"体娱","http://m.news.example/category.php?id=15",0," ",2,"2011-7-31",16),

			new Channel(R.drawable.sp,"微博","http://m.news.example/category.php?id=30",0," ",3,"2011-7-31",36),

			new Channel(R.drawable.yl,"理财","http://m.news.example/category.php?id=16",0," ",4,"2011-7-31",22),

			new Channel(R.drawable.ty,"汽车","http://m.news.example/category.php?id=17",0," ",5,"2011-7-31",18),

			new Channel(R.drawable.qc,"房产","http://m.news.example/category.php?id=18",0," ",6,"2011-7-31",19),

			new Channel(R.drawable.fc,"美食","http://m.news.example/category.php?id=19",0," ",7,"2011-7-31",32),
			
			new Channel(R.drawable.ky,"购物","http://m.news.example/category.php?id=26",0," ",8,"2011-7-31",34),
			
			new Channel(R.drawable.cj,"旅游","http://m.news.example/category.php?id=22",0," ",9,"2011-7-31",27),
			
			new Channel(R.drawable.sm,"鉴藏","http://m.news.example/category.php?id=23",0," ",10,"2011-7-31",33),
			
			new Channel(R.drawable.sy,"数码","http://m.news.example/category.php?id=24",0," ",11,"2011-7-31",23),
			
			new Channel(R.drawable.ds,"亲子","http://m.news.example/category.php?id=20",0," ",12,"2011-7-31",37),
			
			new Channel(R.drawable.jk,"燕卡","http://m.news.example/category.php?id=20",0," ",13,"2011-7-31",38),
			
			new Channel(R.drawable.jy,"导医","http://m.news.example/category.php?id=28",0," ",14,"2011-7-31",39),
	};

	/**
	 * Handler what codes, grouped as an action code followed by +1 for success and +2 for failure,
	 * e.g. MSG_USER_LOGIN 1210, MSG_USER_LOGIN_SUCCESS 1211, MSG_USER_LOGIN_FAILED 1212.
	 */
	public static final int MSG_GET_LATEST = 1281 ;
	public static final int MSG_GET_LATEST_SUCCESS = 1281 ;
	public static final int MSG_GET_LATEST_FAILED = 1282 ;
	public static final int MSG_SPLASH_OUT = 2100 ; 
	public static final int MSG_TIMER_EVERY_SEC = 1100 ;
	public static final int MSG_UPDATE_NEWS = 1300 ;
	/**
	 * WeiboShow's EHandler acts on this code alone, posting the text box to Sina.
	 */
	public static final int MSG_UPDATE_SINA_WEIBO = 3100 ;
	public static final int MSG_UPDATE_SINA_WEIBO_SUCCESS = 3101 ;
	public static final int MSG_UPDATE_SINA_WEIBO_FAILED = 3102 ;
	public static final int MSG_UPDATE_QQ_WEIBO = 3110 ;
	public static final int MSG_UPDATE_QQ_WEIBO_SUCCESS = 3111 ;
	public static final int MSG_UPDATE_QQ_WEIBO_FAILED = 3112 ;
	public static final int MSG_UPDATE_NEWS_HANDLER = 3300 ;
	public static final int MSG_UPDATE_SINA_PICS = 3200 ;
	public static final int MSG_USER_CHANGE_CITY = 1260 ;
	public static final int MSG_USER_CHANGE_CHANNEL = 1290 ;
	public static final int MSG_USER_CITY_SUCCESS = 1261 ;
	public static final int MSG_USER_CHANNEL_SUCCESS = 1291 ;
	public static final int MSG_USER_CITY_FAILED = 1262 ;
	public static final int MSG_USER_CHANNEL_FAILED = 1292 ;
	public static final int MSG_USER_WEATHER_SUCCESS = 1271 ;
	public static final int MSG_USER_WEATHER_FAILED = 1272 ;
	public static final int MSG_USER_LOGIN = 1210 ;
	public static final int MSG_USER_LOGIN_SUCCESS = 1211 ;
	public static final int MSG_USER_LOGIN_FAILED = 1212 ;
	public static final int MSG_USER_LOGOUT = 1213 ;
	public static final int MSG_USER_REG = 1220 ;
	public static final int MSG_USER_REG_FAILED = 1222 ;
	public static final int MSG_USER_REG_SUCCESS = 1221 ;
	
	public static final int MSG_USER_HEADLINE_ADD = 1250 ;//添加活动图片
	public static final int MSG_USER_HEADLINE_SUCCESS = 1251 ;
	public static final int MSG_USER_HEADLINE_DONE = 1252 ;

	public static final int MSG_USER_CHANNELS = 1230 ;
	public static final int MSG_USER_CHANNELS_SUCCESS = 1231 ;
	public static final int MSG_USER_CHANNELS_FAILED = 1232 ;
	public static final int MSG_USER_NEWSLIST = 1240 ;
	public static final int MSG_USER_NEWSLIST_SUCCESS = 1241 ;
	public static final int MSG_USER_NEWSLIST_FAILED = 1242 ;
	public static final int MSG_USER_NEWSLIST_UPDATE_PIC = 1243 ;
	public static final int MSG_USER_NEWSLIST_UPDATE_NEWS = 1244 ;
	public static final int ACTIVITY_WAIT_FOR_BOOKED = 10000;
	/**
	 * Network kinds, with -1 for not yet known and 0 for no connection.
	 */
	static final int INTERNET_UNKNOWN = -1;
	static final int INTERNET_NONE = 0;
	static final int INTERNET_WIFI = 1;
	static final int INTERNET_3G = 2;
	static final int INTERNET_GPRS = 3;
	static final int INTERNET_WAP = 4;
	/**
	 * Although written without final, as an interface field this is still a constant and stays 0.
	 */
	static int BOOK_FIX_CHANNEL = 0;
	
	/**
	 * Splitting on BOOK_DATA_SPLIT gives twenty entries, each one 1.
	 */
	public final static String BOOKING_PRE_CNNS = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
	
	/**
	 * WeiboShow.onFling acts only when horizontal travel exceeds 50 pixels and horizontal speed
	 * exceeds 50 pixels per second.
	 */
	public final static float FLING_MIN_DISTANCE = 50;
	public final static float FLING_MIN_VELOCITY = 50;
	
	/** 定义手机运营商常量 */
	public final static int CARRIER_UNKNOWN = 0;
	public final static int CHINA_MOBILE = 1;
	public final static int CHINA_UNION = 2;
	public final static int CHINA_TELECOM = 3;

	public final static String DEFAULT_PHONE_TYPE = "Android";
	/**
	 * WebStatus starts its user field with this name.
	 */
	public final static String DEFAULT_USER_NAME = "游客" ;
	
	/**
	 * Share targets numbered 0 to 4; SHARE_WITH_SINA and SHARE_WITH_RENREN below form a separate
	 * 0-to-1 numbering, so values from the two sets are not interchangeable.
	 */
	public final static int SHARE_SINA = 0; 
	public final static int SHARE_QQWEIBO = 1; 
	public final static int SHARE_MSG = 2; 
	public final static int SHARE_FAV = 3; 
	public final static int SHARE_RENREN = 4; 
	
	public final static int SHARE_WITH_SINA = 0; 
	public final static int SHARE_WITH_RENREN = 1; 
	
	/**
	 * TAB_CONFIG is 3 and TAB_REFRESH 4, so the values do not follow declaration order.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_LOGIN = 1;
	public static final int TAB_WEB = 2;
	public static final int TAB_REFRESH = 4;
	public static final int TAB_CONFIG = 3;
	
	public static final int VIEW_SINA = 0;
	public static final int VIEW_RENREN = 1;
	
	public static final String BOOK_DATA_SPLIT = ",";
	public static final String BOOK_ARRAY_SPLIT = ";";
	
	
	public static final String TYPE_JPEG = "jpeg";

	/**
	 * These levels, like SETTING_DEFAULT_LIGHT, are fractions between 0 and 1, the range
	 * WindowManager.LayoutParams.screenBrightness takes and which WeiboShow sets from the saved
	 * level.
	 */
	public static final float NIGHT_LIGHT = 0.2f;
	public static final float DAY_LIGHT = 1f;
	public static final float TEST_LIGHT = 0.5f;
}
