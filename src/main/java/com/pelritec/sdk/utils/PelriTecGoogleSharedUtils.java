/*
 * Wraps one private preferences file, pelritec_google_num, for reading, writing and deleting
 * string entries. getString, getAll and putString go through the application context, while remove
 * and removeAll use the given context directly; all of them reach the same named file. Every write
 * uses apply, so the disk write happens in the background but later reads in this process see the
 * change at once.
 */
package com.pelritec.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Google存储到本地和覆盖
 */
public class PelriTecGoogleSharedUtils {

    // 操作的文件名
    private static final String GP_NAME = "pelritec_google_num";

    /**
     * 根据参数获取value
     * @param context
     * @param key 关键词
     * @param defaultValue
     * @return String
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(GP_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * 根据参数获取指定文件中所有的信息
     * @param context
     * @return Map<String, ?>
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(GP_NAME, Context.MODE_PRIVATE);

        // Returns every entry in the file; make changes through putString or remove rather than
        // through this map.
        return sharedPreferences.getAll();
    }

    /**
     * 根据参数存储value（自动覆盖）
     * @param context
     * @param key
     * @param value
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(GP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An existing value for the key is overwritten, and a null value removes the key.
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * 根据参数删除指定文件中关键词对应的值
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清空指定文件中所有的值
     * @param context
     */
    public static void removeAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(GP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Empties the whole file, including keys that were not written through this class.
        editor.clear();
        editor.apply();
    }
}
