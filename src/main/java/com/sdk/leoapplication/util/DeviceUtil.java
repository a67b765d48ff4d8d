/*
 * Supplies device and app identifiers for the SDK. getImei tries the telephony device id, then the
 * Android ID, and then a random UUID kept in a config file under the app cache directory, so the
 * value stays stable while that file exists. getOneDeviceId hashes the id that getImei last stored
 * with a build-derived pseudo id and caches the result in the same file. Other helpers read the
 * version, model, OAID and emulator status from the Application held by SDK.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.permission.SdkPermission;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public class DeviceUtil {

    /**
     * This is evaluated when the class loads, so SDK must already hold an Application before any
     * DeviceUtil member is touched.
     */
    private static final String SDCARD_PATH = SDK.getInstance().getApplication().getCacheDir().getAbsolutePath();

    private static final String platformKey = "H5gamesdk";

    private static String ROOT_PATH = SDCARD_PATH + "/Android/data/" + platformKey + "/";

    private static String CONFIG_PATH = ROOT_PATH + "Config/";

    /**
     * This resolves to <cacheDir>/Android/data/H5gamesdk/Config/H5gamesdk_config.cfg. Both the
     * "guid" and "onekeyregisterid" keys are stored in this file.
     */
    private static final String CONFIG_FILE = CONFIG_PATH + platformKey + "_config.cfg";

    private static String _imei;

    /**
     * 获取设备id IMEI
     *
     * @return String
     */
    public static String getImei() {
        // The field is reset on every call, so getOneDeviceId sees whatever the most recent
        // getImei produced.
        _imei = "";

        if (SdkPermission.checkPermission(SDK.getInstance().getApplication(), "android.permission.READ_PHONE_STATE")) {

            //如果小于android 10
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                TelephonyManager telephonyManager = (TelephonyManager) SDK.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                _imei = telephonyManager.getDeviceId();
                LogUtil.d("获取IMEI #1 =====" + _imei);
            }

            if (TextUtils.isEmpty(_imei)) {
                _imei = getAndroidId();
                LogUtil.d("获取IMEI #2 =====" + _imei);
            }

        }

        // A value of "0" is treated like no id and falls through to the stored guid.
        if (!TextUtils.isEmpty(_imei) && !_imei.equals("0")) {
            LogUtil.d("返回IMEI #1 =====" + _imei);
            return _imei;
        }

        // This fallback is reached only when no permitted device id or Android ID was usable.
        _imei = FileUtil.readConfig(CONFIG_FILE, "guid", "");

        if (_imei == null) {
            return "";
        }

        LogUtil.d("获取IMEI #3 =====" + _imei);

        // With nothing stored yet, a random UUID is created and saved, so later calls return the
        // same guid.
        if (TextUtils.isEmpty(_imei)) {
            _imei = UUID.randomUUID().toString();

            LogUtil.d("获取IMEI #4 =====" + _imei);

            FileUtil.saveConfig(CONFIG_FILE, "guid", _imei);
        }

        LogUtil.d("返回IMEI  #2 =====" + _imei);

        return _imei;
    }

    // 缓存一键登录唯一标识（DeviceId）
    public static String getOneDeviceId() {
        // If the value is not cached yet, it is built from the static _imei, which is set only by
        // getImei. getImei should therefore have run first.
        String oneDeviceId = FileUtil.readConfig(CONFIG_FILE, "onekeyregisterid", "");
        if (TextUtils.isEmpty(oneDeviceId)) {
            String mac = DeviceUtil.getMac();
            String UniquePsuedoID = DeviceUtil.getUniquePsuedoID();
            // getMac always returns an empty string, so the hashed input is effectively _imei
            // followed by the pseudo id.
            oneDeviceId = _imei + mac + UniquePsuedoID;
            oneDeviceId = MD5Util.md5(oneDeviceId);

            FileUtil.saveConfig(CONFIG_FILE, "onekeyregisterid", oneDeviceId);
        }
        return oneDeviceId;
    }

    /**
     * The device string is "35" plus one digit per Build field, each digit being the field's
     * length mod 10. For example, a MODEL of "Pixel 5" (7 characters) contributes 7. Its hash
     * becomes the high half of the UUID and the serial's hash becomes the low half.
     */
    private static String getUniquePsuedoID() {
        // Pseudo ID built from the lengths of Build fields, combined with the serial
        String m_szDevIDShort = "35" +
                (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10); // 13 位
        String serial = "serial";
        try {
            // The reflective read returns directly on success. The code after the catch runs only
            // when reading SERIAL throws, and then it uses the literal "serial".
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();

            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
                    .toString();
        } catch (Exception e) {
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode())
                .toString();
    }

    /**
     * 获取sessionId
     *
     * @param count int
     * @return String
     */
    public static String getSessionId(int count) {
        // Each character is drawn from a 62-symbol alphabet (26 + 26 + 10). nextInt(62) yields an
        // index from 0 to 61, and a count of zero or less returns an empty string.
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            int number = random
                    .nextInt(62);
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
                    .charAt(number));
        }
        return sb.toString();
    }


    /**
     * 获取androidId
     *
     * @return String
     */
    public static String getAndroidId() {
        try {
            return Settings.Secure.getString(SDK.getInstance().getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            // When ContentResolver access fails, this fixed marker is returned instead of an id,
            // and getImei accepts it as non-empty.
            return "and_id_err";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getMac() {
        return "";

    }

    public static String getVersionCode() {
        try {
            // The integer versionCode is returned as text, and any lookup failure yields an empty
            // string.
            return String.valueOf(SDK.getInstance().getApplication().getPackageManager().getPackageInfo(SDK.getInstance().getApplication().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName() {
        try {
            return SDK.getInstance().getApplication().getPackageManager().getPackageInfo(SDK.getInstance().getApplication().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /*获取wifi*/
    @SuppressWarnings("deprecation")
    public static String getWifiId() {
        return "NoFound";
    }

    /**
     * 获取设备名
     */
    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    public static String getOaid() {
        // This returns the OAID saved under "SdkOaid" in shared preferences, or "" if none has
        // been saved.
        return SharedPreferencesUtil.getString(SDK.getInstance().getApplication(), "SdkOaid", "");
    }


    public static boolean isEmulator() {
        return EmulatorUtils.isEmulator(SDK.getInstance().getApplication());
    }
}
