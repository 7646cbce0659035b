/*
 * Provides null-tolerant helpers around org.json: it parses a string into an object or array,
 * checks whether a string is JSON, reads typed values by key or index with fallback defaults, and
 * turns a Bundle into JSON. Parsing first runs valid, which tries a JSONObject and then a
 * JSONArray. It then tokenizes the text once more and keeps the result only if it is the requested
 * kind. Each query helper returns the default when the container is null or the lookup throws, so
 * callers of these helpers never see a JSONException. Empty and null strings count as invalid
 * throughout.
 */
package com.pelritec.sdk.utils;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Set;

/**
 * JSON解析类
 */
@SuppressWarnings("unused")
public class PelriTecJson {

    /**
     * Returns null for empty input, for text that is not JSON and for a valid array such as [1,2];
     * {"a":1} yields the object.
     */
    public static JSONObject parse(final String value) {
        // 入参非空判断
        if (PelriTecUtils.isNullOrEmpty(value)) return null;
        // 合法性校验
        if (!valid(value)) return null;
        // 解析
        JSONObject jsonObject = null;
        try {
            // nextValue reads only the first value, so the type check below alone decides the
            // result.
            Object obj = new JSONTokener(value).nextValue();
            // 合法的JSON数组不是对象，返回null
            if (obj instanceof JSONObject) {
                jsonObject = (JSONObject) obj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONArray parseAsArray(final String value) {
        // 入参非空判断
        if (PelriTecUtils.isNullOrEmpty(value)) {
            return null;
        }

        // 合法性校验
        if (!valid(value)) {
            return null;
        }

        // 解析
        JSONArray jsonArray = null;
        try {
            // The mirror of parse: here {"a":1} gives null and [1,2] gives the array.
            Object obj = new JSONTokener(value).nextValue();
            // 合法的JSON对象不是数组，返回null
            if (obj instanceof JSONArray) {
                jsonArray = (JSONArray) obj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    /**
     * True when the text builds as a JSONObject or, failing that, as a JSONArray; for example, abc
     * fails both and returns false.
     */
    public static boolean valid(final String value) {
        // 入参非空判断
        if (PelriTecUtils.isNullOrEmpty(value)) {
            return false;
        }

        try {
            // JSONObject 校验
            new JSONObject(value);
        } catch (JSONException e) {
            try {
                // JSONArray校验
                new JSONArray(value);
            } catch (JSONException ex) {
                return false;
            }
        }

        return true;
    }

    public static String queryAsString(final JSONObject jsonObj, final String key) {
        return queryAsString(jsonObj, key, "");
    }

    public static String queryAsString(final JSONObject jsonObj, final String key, final String defValue) {
        if (null == jsonObj) return defValue;

        String value = defValue;
        try {
            // getString converts non-string values, so a number 5 comes back as "5"; a missing key
            // keeps the default.
            value = jsonObj.getString(key);
        } catch (JSONException e) {
            // ignored
        }

        return value;
    }

    public static int queryAsInt(final JSONObject jsonObj, final String key) {
        return queryAsInt(jsonObj, key, 0);
    }

    public static int queryAsInt(final JSONObject jsonObj, final String key, final int defValue) {
        if (null == jsonObj) return defValue;

        int value = defValue;
        try {
            // getInt also accepts numeric strings and truncates decimals, so 3.9 gives 3; a
            // non-numeric value or a missing key keeps the default.
            value = jsonObj.getInt(key);
        } catch (JSONException e) {
            // ignored
        }

        return value;
    }

    public static long queryAsLong(final JSONObject jsonObj, final String key) {
        return queryAsLong(jsonObj, key, 0);
    }

    public static long queryAsLong(final JSONObject jsonObj, final String key, final long defValue) {
        if (null == jsonObj) return defValue;

        long value = defValue;
        try {
            value = jsonObj.getLong(key);
        } catch (JSONException e) {
            // ignored
        }

        return value;
    }

    public static double queryAsDouble(final JSONObject jsonObj, final String key) {
        return queryAsDouble(jsonObj, key, 0.0);
    }

    public static double queryAsDouble(final JSONObject jsonObj, final String key, final double defValue) {
        if (null == jsonObj) return defValue;

        double value = defValue;
        try {
            value = jsonObj.getDouble(key);
        } catch (JSONException e) {
            // ignored
        }

        return value;
    }

    public static JSONObject queryAsObject(final JSONObject jsonObj, final String key) {
        // The default is null here, so callers must check the result before use.
        return queryAsObject(jsonObj, key, null);
    }

    public static JSONObject queryAsObject(final JSONObject jsonObj, final String key, final JSONObject defValue) {
        if (null == jsonObj) return defValue;

        JSONObject jsonObject = defValue;
        try {
            jsonObject = jsonObj.getJSONObject(key);
        } catch (JSONException e) {
            // ignored
        }

        return jsonObject;
    }

    public static JSONArray queryAsArray(final JSONObject jsonObj, final String key) {
        return queryAsArray(jsonObj, key, null);
    }

    public static JSONArray queryAsArray(final JSONObject jsonObj, final String key, final JSONArray defValue) {
        if (null == jsonObj) return defValue;

        JSONArray jsonArray = defValue;
        try {
            jsonArray = jsonObj.getJSONArray(key);
        } catch (JSONException e) {
            // ignored
        }

        return jsonArray;
    }

    public static JSONObject getAsObject(final JSONArray jsonArray, final int index) {
        return getAsObject(jsonArray, index, null);
    }

    public static JSONObject getAsObject(final JSONArray jsonArray, final int index, final JSONObject defValue) {
        if (null == jsonArray) return defValue;

        JSONObject jsonObject = defValue;
        try {
            // An index out of range, a negative index or an element that is not an object throws,
            // which leaves the default.
            jsonObject = jsonArray.getJSONObject(index);
        } catch (JSONException e) {
            // ignored
        }

        return jsonObject;
    }

    public static String jsonString(final Bundle bundle) {
        // A null bundle gives the text of an empty object rather than null.
        if (null == bundle) return "{}";

        JSONObject jsonObject = new JSONObject();
        Set<String> set = bundle.keySet();
        for (String key : set) {
            try {
                // A null value leaves the key out; a value that put refuses, such as a NaN double,
                // is logged and skipped, and the remaining keys are still added.
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

    // 同jsonString()，返回JSONObject
    public static JSONObject jsonObject(final Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        // Unlike jsonString, a null bundle here yields an empty JSONObject the caller can still
        // fill, never null.
        if (null == bundle) return jsonObject;

        Set<String> set = bundle.keySet();
        for (String key : set) {
            try {
                jsonObject.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }
}
