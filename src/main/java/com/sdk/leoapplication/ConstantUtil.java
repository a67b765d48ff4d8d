/*
 * Holds shared constants: login and pay mode codes, config file names, SharedPreferences key
 * names, API parameter keys and service addresses. GAME_URL is read from the "sdk.url" system
 * property when the class initializes, with a built-in default. Several endpoint strings are
 * concatenated from it at that same moment, so setting the property afterwards changes none of
 * them.
 */
package com.sdk.leoapplication;

public class ConstantUtil {
    /** 用户登录方式：1-账号密码，2-token */
    public final static String LOGIN_BY_ACCOUNT = "1";
    public final static String LOGIN_BY_TOKEN = "2";

    /** SDK游戏配置文件名 */
    public static final String SDK_CONFIG_NAME = "357pk_game.json";
    /** 渠道配置文件名 */
    public static final String SDK_CHANNEL_NAME = "357pk_channel.json";
    /** 游戏在平台的GameID */
    public static final String SDK_GAME_ID = "game_id";
    /** 游戏在平台的partnerID */
    public static final String SDK_PARTNER_ID = "partner_id";
    /** SDK版本号 */
    public static final String SDK_VERSION = "1.0.0";
    /** 游戏名称 */
    public static final String SDK_GAME_NAME = "game_name";
    /** 游戏包名 */
    public static final String SDK_GAME_PKG = "game_pkg";
    /** 渠道编号 */
    public static final String SDK_CHANNEL_ID = "ad_code";

    /**
     * This is the only member that is not final, so any code may reassign it at runtime, and every
     * reader sees the value last assigned to this shared static.
     */
    public static String KEY = "YOUR_KEY";

    public static final String ONE_LOGIN = "oneLogin";

    public static final String APP_ID_OL = "appidol";
    public static final String APP_KEY_OL="appkeyol";

    /** 在SharedPreferences中存储数据需要固定的值 */
    public static final String LOCAL_STORAGE_NAME = "LeoAppStorage";
    /**
     * These strings are the stored key names, so changing one leaves values already saved under
     * the old name unreachable through the new constant.
     */
    public static final String LOCAL_STORAGE_USERNAME = "username";
    public static final String LOCAL_STORAGE_PASSWORD = "password";
    public static final String LOCAL_STORAGE_TOKEN = "user_token";
    public static final String LOCAL_STORAGE_USER_ID = "user_id";
    public static final String LOCAL_LIST_USERS = "userList";
    public static final String TOKEN_LOGIN = "token_login";

    public final static String WX_APP_ID = "YOUR_WX_APP_ID";

    // 用户服务协议/隐私政策配置
    public static final String PRIVACY_URL =  "https://static.platform.example/pages/privacy.html";
    public static final String USER_URL =  "https://static.platform.example/pages/agreement.html";


    // 服务商地址，用于正常调用api
    public static final String GAME_URL = System.getProperty("sdk.url", "https://sdk.platform.example/");
    /**
     * Built from GAME_URL and must stay declared after it. With a base ending in "/", the result
     * is that base followed by "?method=pay.pay".
     */
    public static final String SDK_PAY_URL = GAME_URL + "?method=pay.pay";

    // 浮标游戏界面
    public static final String FLOAT_BALL_INDEX = GAME_URL + "game/";
    /**
     * This is a fixed address, not derived from GAME_URL, so the sdk.url property does not affect
     * it.
     */
    public static final String FLOAT_BALL_INDEX_TEST = "https://static.platform.example/h5/sdkdev3/android.html?";
    // H5游戏界面
    public static final String H5GAME_INDEX = GAME_URL + "game/?ct=play&";
    // 服务商游戏列表地址
    public static final String GAME_INDEX = "https://h5api.gamelist.example/v1/app/index?";

    /**
     * These are integer codes, unlike the string codes elsewhere in this class: 2 marks a
     * successful login and 1 a cancellation.
     */
    public static final int LOGINSUCCESS = 2;
    public static final int CANCEL = 1;

    public static final String ERR_PARAM = "参数错误";

    /** 支付方式 1-微信支付，3-支付宝支付 */
    public static final String WX_PAY_WAY = "1";
    /**
     * Pay way codes are strings, so comparisons need equals rather than ==.
     */
    public static final String ALI_PAY_WAY = "3";

    /** 支付接口参数的key名称 */
    public static final String ORDER_UUID = "uuid";
    public static final String ORDER_TOKEN = "token";
    /**
     * Holds the same value as SDK_GAME_ID, so both constants name the same "game_id" parameter
     * key.
     */
    public static final String ORDER_GAME_ID = "game_id";
    public static final String ORDER_CHANNEL = "channel";
    public static final String ORDER_CP_ORDER_MONEY = "cp_order_money";
    public static final String ORDER_CP_PRODUCT_NAME = "cp_product_name";
    public static final String ORDER_CP_SERVICE_ID = "cp_service_id";
    public static final String ORDER_CP_ROLE_LEVEL = "cp_role_level";
    public static final String ORDER_CP_ROLE_NAME = "cp_role_name";
    public static final String ORDER_CP_OTHER = "cp_other";
    public static final String ORDER_CP_ROLE_ID = "cp_role_id";

    /** 上报监听 */
    public static final String Shopping = "2";
    // 角色等级提升
    public static final String LevelUp = "1";
    /**
     * A word value, unlike the numeric string report codes above it.
     */
    public static final String NORMAL = "NORMAL";

}
