/*
 * Loads two JSON asset files into static key/value tables and builds the signed common parameter
 * set sent with SDK requests. init must run first: it reads 357pk_game.json into the SDK table and
 * 357pk_channel.json into the channel table, storing every top-level value as a string, and throws
 * an unchecked exception if either file cannot be read or parsed. getPublicParams then mixes
 * values from both tables with DeviceUtil data, session and network data reached through SDK, and
 * a timestamp, and signs them with formatUrlParam. The tables are static, so saveSdkConfig and the
 * read helpers share them with every caller.
 */
package com.sdk.leoapplication;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sdk.leoapplication.util.DeviceUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.NetWorkCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

    private static SdkManager instance = null;
    /**
     * Static TreeMaps kept in natural key order, filled by init and saveSdkConfig and read by
     * readSdkConfig and readChannelConfig; a later put for an existing key replaces its value.
     */
    private static final Map<String, String> SDK_PARAMS_MAP = new TreeMap<String, String>();
    private static final Map<String, String> SDK_CHANNEL_MAP = new TreeMap<String, String>();
    private String channel;
    private Integer game_id;
    private String android_id;
    /**
     * Holds the raw text of the most recently read asset file, so after init it contains the
     * channel file's text.
     */
    private String result;
    private boolean tokenFlag;
    /**
     * One map reused and returned by every getPublicParams call, so each call overwrites the
     * previous values in place rather than building a fresh map.
     */
    private TreeMap<String, String> paramMap = new TreeMap<>();

    private SdkManager() {

    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static SdkManager getInstance() {
        if (null == instance) {
            instance = new SdkManager();
        }
        return instance;
    }

    public boolean isTokenFlag() {
        return tokenFlag;
    }

    public void setTokenFlag(boolean tokenFlag) {
        this.tokenFlag = tokenFlag;
    }

    public String getChannel() {
        return channel;
    }

    public Integer getGameId() {
        return game_id;
    }

    public String getAndroidID() {
        return android_id;
    }

    public void init(Context context) {

        String fileName = "357pk_game.json";
        try {
            // A missing asset raises IOException here, which the catch turns into an unchecked
            // exception, so init cannot complete without the SDK file.
            InputStream inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream io = new ByteArrayOutputStream();
            int read;
            // The bytes are decoded as UTF-8 once the whole file is read.
            while ((read = inputStream.read()) != -1) {

                io.write(read);
            }
            result = io.toString("UTF-8");
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new NullPointerException("读取SDK配置文件失败");
        }

        try {
            JSONObject json = new JSONObject(result);
            Iterator<String> iterator = json.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // optString stores each value as text, e.g. a number 1001 becomes "1001" and a
                // nested object becomes its JSON text; running init again overwrites keys already
                // present.
                SDK_PARAMS_MAP.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("解析SDK配置文件失败：" + result);
        }

        // Same read-then-parse steps as above, reusing result, for the channel table that supplies
        // ad_code.
        fileName = "357pk_channel.json";
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream io = new ByteArrayOutputStream();
            int read;
            while ((read = inputStream.read()) != -1) {
                io.write(read);
            }
            result = io.toString("UTF-8");
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new NullPointerException("读取CHANNEL配置文件失败");
        }

        try {
            JSONObject json = new JSONObject(result);
            Iterator<String> iterator = json.keys();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                SDK_CHANNEL_MAP.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("解析CHANNEL配置文件失败：" + result);
        }
    }

    /**
     * 返回公参
     * @return
     */
    public TreeMap<String, String> getPublicParams() {

        // If init has not run, these three values and ad_code come out as empty strings rather
        // than raising an error.
        paramMap.put("game_id", readSdkConfig("game_id"));
        paramMap.put("game_pkg", readSdkConfig("game_pkg"));
        paramMap.put("partner_id", readSdkConfig("partner_id"));
        paramMap.put("ad_code", readChannelConfig("ad_code"));
        paramMap.put("uuid",DeviceUtil.getImei());
        paramMap.put("onekey",DeviceUtil.getOneDeviceId());
        paramMap.put("oaid",DeviceUtil.getOaid());
        paramMap.put("is_emulator",DeviceUtil.isEmulator() ? "1" : "0");
        paramMap.put("sess_id",SDK.getInstance().getSessionId());
        paramMap.put("dname",DeviceUtil.getDeviceName());
        paramMap.put("net_type", NetWorkCheck.getNetWork(SDK.getInstance().getApplication()));
        paramMap.put("os_ver", Build.VERSION.RELEASE);
        paramMap.put("sdk_ver","1.0.0");
        paramMap.put("game_ver", DeviceUtil.getVersionName());
        paramMap.put("ver_code",DeviceUtil.getVersionCode());
        paramMap.put("device","1");
        // Milliseconds since the epoch as a decimal string, so each call carries a fresh time and
        // therefore usually a different sign.
        paramMap.put("time", System.currentTimeMillis() + "");
        // This must stay last, because createSign hashes paramMap as it stands at this point,
        // without the sign of the previous call.
        paramMap.remove("sign");
        paramMap.put("sign", createSign());
        return paramMap;

    }

    /**
     * Writes into the same static table that init fills, so a value saved here can replace one
     * from the asset file and is then seen by readSdkConfig and by the next getPublicParams.
     */
    public static void saveSdkConfig(String key, String value) {
        if (key == null || value == null) {
            // Neither key nor value may be null.
            throw new NullPointerException();
        }
        SDK_PARAMS_MAP.put(key, value);
    }

    /**
     * 根据当前公参生成签名
     * @return
     */
    private String createSign() {
        // Passes flag true, so keys are lowercased before hashing; paramMap's own keys are already
        // lowercase, so the hashed text matches its contents.
        return formatUrlParam(paramMap, "utf-8", true);
    }

    /**
     * Sorts entries by key with String.compareTo, URL-encodes each value, joins them as key=value
     * pairs with '&', appends ConstantUtil.KEY and takes a lowercase MD5. For {"b": "x y", "A":
     * "1"} with flag true, "A" sorts before "b", giving "a=1&b=x+y" followed by the key. Entries
     * with an empty key are skipped.
     */
    public static String formatUrlParam(Map<String, String> param, String charset, boolean flag) {
        String result = "";
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<>(param.entrySet());
            // 先进行排序
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    // 根据元素的键来比较大小，o1大于o2返回正值，相等返回0，o1小于o2返回负值
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            StringBuffer buf = new StringBuffer();
            for (Map.Entry<String, String> entry : infoIds) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    String name = entry.getKey();
                    String value = URLEncoder.encode(entry.getValue(), charset);
                    if (flag) {
                        buf.append(name.toLowerCase() + "=" + value);
                    } else {
                        buf.append(name + "=" + value);
                    }
                    buf.append("&");
                }
            }
            // 去掉最后一个&
            String linkString = buf.substring(0, buf.length() - 1);
            // 拼接key
            linkString += ConstantUtil.KEY;
            result = MD5Util.md5(linkString).toLowerCase();
            result = result.isEmpty() ? result : result.substring(0, result.length() - 1);
        } catch (Exception e) {
        }
        return result;
    }

    public static String readSdkConfig(String key) {
        return readSdkConfig(key, "");
    }

    /**
     * Only a missing key yields def; a key stored with an empty string returns that empty string.
     */
    public static String readSdkConfig(String key, String def) {
        String value = SDK_PARAMS_MAP.get(key);
        if (value == null) {
            return def;
        } else {
            return value;
        }
    }

    public static String readChannelConfig(String key) {
        return readChannelConfig(key, "");
    }

    /**
     * Same lookup rule, applied to the channel table loaded from 357pk_channel.json.
     */
    public static String readChannelConfig(String key, String def) {
        String value = SDK_CHANNEL_MAP.get(key);
        if (value == null) {
            return def;
        } else {
            return value;
        }
    }
}
