/*
 * Reads and updates single keys in a java.util.Properties file on disk. saveConfig loads the whole
 * existing file, sets one key and rewrites the file, so other keys survive. readConfig reloads the
 * file on every call and keeps no cache.
 */
package com.sdk.leoapplication.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 读写 key=value 格式的配置文件
 */
public class FileUtil {

    /**
     * @return 配置值，文件或 key 不存在时返回 defValue
     */
    public static String readConfig(String file, String key, String defValue) {
        File f = new File(file);
        if (!f.exists()) {
            return defValue;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            properties.load(in);
        } catch (IOException e) {
            LogUtil.d("读取配置失败：" + e);
            // A load failure also falls back to defValue, so callers cannot tell a broken file
            // from a missing key.
            return defValue;
        }
        return properties.getProperty(key, defValue);
    }

    public static void saveConfig(String file, String key, String value) {
        File f = new File(file);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Properties properties = new Properties();
        // If this load throws, the map keeps only what was read before the error, and the write
        // below then replaces the file with exactly that plus the new key.
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                properties.load(in);
            } catch (IOException e) {
                LogUtil.d("读取配置失败：" + e);
            }
        }
        properties.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(f)) {
            // With a null comment, store writes only its timestamp line before the entries.
            properties.store(out, null);
        } catch (IOException e) {
            LogUtil.d("保存配置失败：" + e);
        }
    }
}
