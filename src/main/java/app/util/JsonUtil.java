/*
 * Helpers that parse JSON text and read fields from a JSONObject without letting JSONException
 * out. On missing input, bad input or an absent key they return null or the default the caller
 * passed in. Boolean reads go through the string reader and then interpret the text.
 */
package app.util;

import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class JsonUtil {

    public final static boolean getBoolean(JSONObject ctx, String fieldName) {
        return JsonUtil.optBoolean(ctx, fieldName, false);
    }

    /**
     * Nothing is logged when the function name is empty. A non-empty key gives the "Not Exist"
     * message even when the key was present but its value could not be parsed.
     */
    private static void logParseError(String functionName, String keyName, String rawValue) {
        if (!TextUtils.isEmpty(functionName)) {
            if (TextUtils.isEmpty(keyName)) Logger.warnTagged("JsonResolveError", "Fun:" + functionName);
            else Logger.warnTagged("JsonResolveError", "Key " + keyName + " Not Exist ");
        }
    }

    /**
     * The value is read as a string, so a JSON true, the string "TRUE" and the number 1 all give
     * true. Any text other than true, false, 1 or 0, such as "yes", keeps the default and logs a
     * warning. A missing key, an empty key or a null object also return the default.
     */
    public final static boolean optBoolean(JSONObject ctxObj, String key, boolean defaultValue) {
        if (ctxObj != null && !TextUtils.isEmpty(key)) {
            String boolValStr = getString(ctxObj, key);
            if (boolValStr != null) {
                try {
                    // The value is lowercased with the device's default locale, so "True" and
                    // "FALSE" are matched the same way as their lowercase forms.
                    boolValStr = boolValStr.toLowerCase(Locale.getDefault());
                    if ("true".equals(boolValStr) || "1".equals(boolValStr)) defaultValue = true;
                    else if ("false".equals(boolValStr) || "0".equals(boolValStr)) defaultValue = false;
                    else JsonUtil.logParseError("getBoolean", key, boolValStr);
                } catch (Exception e) {
                    //  Ignore
                }
            }
        }
        return defaultValue;
    }

    /**
     * Returns null for null, empty or malformed text, so callers must check for null rather than
     * catch an exception.
     */
    public final static JSONArray toJsonArray(String jsonText) {
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                jsonArray = new JSONArray(jsonText);
            } catch (JSONException jsonException) {
                //  Ignore
            }
        }

        return jsonArray;
    }

    public final static JSONObject toJsonObject(String jsonText) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                jsonObject = new JSONObject(jsonText);
            } catch (JSONException jsonException) {
                //  Ignore
            }
        }

        return jsonObject;
    }

    /**
     * ctx.getString turns non-string values into text, and an absent key throws there and falls
     * back to the default. A JSON null value does not throw and is returned as text.
     */
    private static String readString(JSONObject ctx, String fieldName, String defaultValue, boolean stringsOnly) {
        if (ctx != null && !TextUtils.isEmpty(fieldName)) {
            try {
                defaultValue = ctx.getString(fieldName);
            } catch (JSONException jsonException) {
                //  Ignore
            }
        }
        return defaultValue;
    }

    /**
     * Returns null when the JSONObject constructor throws on the map, for example because of a
     * value it can't convert.
     */
    public static JSONObject mapToJson(Map source) {
        JSONObject localJSON = null;
        try {
            localJSON = new JSONObject(source);
        } catch (Exception error) {
            //  ignore errors
        }
        return localJSON;
    }

    public final static String getString(JSONObject ctxObj, String key) {
        return JsonUtil.getStringOrDefault(ctxObj, key, null);
    }

    public final static String getStringOrDefault(JSONObject ctxObj, String key, String defaultValue) {
        return JsonUtil.readString(ctxObj, key, defaultValue, true);
    }
}
