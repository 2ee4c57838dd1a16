package za.co.melsania.genesissystems.control;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.List;

/**
 * Safe reads from JSON objects (org.json and Gson alike): a missing key, a JSON null or a value of
 * another kind gives "", 0 or an empty object instead of an exception. Also the framework's short
 * error answers and the conversion of records to JSON.
 */
public class ObjectJsonUtils {

    private static final String TAG = "GENESIS-SYSTEMS";

    private ObjectJsonUtils() {
    }

    // region org.json ------------------------------------------------------------------------------

    /** The value under key as text; "" when the object is null or the key is missing or null. */
    public static String JSON_String(JSONObject obj, String key) {
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) return "";
        return obj.optString(key, "");
    }

    /** The value under key as a whole number (text is read too); 0 when missing or not a number. */
    public static int JSON_Int(JSONObject obj, String key) {
        return Utils.String2Int(JSON_String(obj, key));
    }

    /** The value under key as a whole number; 0 when missing or not a number. */
    public static long JSON_Long(JSONObject obj, String key) {
        return Utils.String2Long(JSON_String(obj, key));
    }

    /** The value under key as a number; 0 when missing or not a number. */
    public static double JSON_Double(JSONObject obj, String key) {
        return Utils.String2Double(JSON_String(obj, key));
    }

    /** The value under key as a number; 0 when missing or not a number. */
    public static float JSON_Float(JSONObject obj, String key) {
        return Utils.String2Float(JSON_String(obj, key));
    }

    /** The object under key (also when it is held as JSON text); an empty object otherwise. */
    public static JSONObject JSON_JSONObject(JSONObject obj, String key) {
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) return new JSONObject();
        Object val = obj.opt(key);
        if (val instanceof JSONObject) return (JSONObject) val;
        if (val instanceof String) {
            try {
                Object parsed = new JSONTokener((String) val).nextValue();
                if (parsed instanceof JSONObject) return (JSONObject) parsed;
            } catch (Exception ignored) {
            }
        }
        return new JSONObject();
    }

    /** The array under key (also when it is held as JSON text); an empty array otherwise. */
    public static JSONArray JSON_JSONArray(JSONObject obj, String key) {
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) return new JSONArray();
        Object val = obj.opt(key);
        if (val instanceof JSONArray) return (JSONArray) val;
        if (val instanceof String) {
            try {
                Object parsed = new JSONTokener((String) val).nextValue();
                if (parsed instanceof JSONArray) return (JSONArray) parsed;
            } catch (Exception ignored) {
            }
        }
        return new JSONArray();
    }

    // endregion

    // region Gson ------------------------------------------------------------------------------------

    /**
     * The value under key as text: a string or number as it is, an object or array as JSON text;
     * "" when the object is null or the key is missing or null.
     */
    public static String JSON_String(JsonObject obj, String key) {
        if (obj == null || key == null || !obj.has(key)) return "";
        JsonElement val = obj.get(key);
        if (val == null || val.isJsonNull()) return "";
        if (val.isJsonPrimitive()) return val.getAsString();
        return val.toString();
    }

    /** Same as JSON_String(JsonObject, String) when the element is an object; "" otherwise. */
    public static String JSON_String(JsonElement element, String key) {
        if (element == null || !element.isJsonObject()) return "";
        return JSON_String(element.getAsJsonObject(), key);
    }

    /** The value under key as a whole number (text is read too); 0 when missing or not a number. */
    public static int JSON_Int(JsonObject obj, String key) {
        return Utils.String2Int(JSON_String(obj, key));
    }

    /** The value under key as a whole number; 0 when missing or not a number. */
    public static long JSON_Long(JsonObject obj, String key) {
        return Utils.String2Long(JSON_String(obj, key));
    }

    /** The value under key as a number; 0 when missing or not a number. */
    public static double JSON_Double(JsonObject obj, String key) {
        return Utils.String2Double(JSON_String(obj, key));
    }

    /** The object under key (also when it is held as JSON text); an empty object otherwise. */
    public static JsonObject JSON_JSONObject(JsonObject obj, String key) {
        if (obj == null || key == null || !obj.has(key)) return new JsonObject();
        JsonElement val = obj.get(key);
        if (val == null || val.isJsonNull()) return new JsonObject();
        if (val.isJsonObject()) return val.getAsJsonObject();
        if (val.isJsonPrimitive() && val.getAsJsonPrimitive().isString()) {
            try {
                JsonElement parsed = JsonParser.parseString(val.getAsString());
                if (parsed.isJsonObject()) return parsed.getAsJsonObject();
            } catch (Exception ignored) {
            }
        }
        return new JsonObject();
    }

    /** The array under key (also when it is held as JSON text); an empty array otherwise. */
    public static JsonArray JSON_JSONArray(JsonObject obj, String key) {
        if (obj == null || key == null || !obj.has(key)) return new JsonArray();
        JsonElement val = obj.get(key);
        if (val == null || val.isJsonNull()) return new JsonArray();
        if (val.isJsonArray()) return val.getAsJsonArray();
        if (val.isJsonPrimitive() && val.getAsJsonPrimitive().isString()) {
            try {
                JsonElement parsed = JsonParser.parseString(val.getAsString());
                if (parsed.isJsonArray()) return parsed.getAsJsonArray();
            } catch (Exception ignored) {
            }
        }
        return new JsonArray();
    }

    // endregion

    // region Answers and checks --------------------------------------------------------------------------

    /** The framework's answer {"CODE": code, "MESSAGE": message} as a Gson object. */
    public static JsonObject JsonResponseJson(String code, String message) {
        JsonObject obj = new JsonObject();
        obj.addProperty("CODE", code == null ? "" : code);
        obj.addProperty("MESSAGE", message == null ? "" : message);
        return obj;
    }

    /** The framework's answer {"CODE": code, "MESSAGE": message} as an org.json object. */
    public static JSONObject JsonResponseObject(String code, String message) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("CODE", code == null ? "" : code);
            obj.put("MESSAGE", message == null ? "" : message);
        } catch (JSONException ex) {
            Log.e(TAG, "JsonResponseObject failed", ex);
        }
        return obj;
    }

    /** True when the text is a JSON object or array. */
    public static boolean isJSONValid(String text) {
        if (text == null || text.trim().isEmpty()) return false;
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException ex) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException ex2) {
                return false;
            }
        }
    }

    /** Same as isJSONValid. */
    public static boolean isValidJson(String text) {
        return isJSONValid(text);
    }

    // endregion

    // region Records ---------------------------------------------------------------------------------------

    /**
     * The record's public fields that hold values (text, numbers, flags, and bytes as Base64), in
     * declaration order; other fields (pictures, listeners, streams) are left out.
     */
    private static java.util.LinkedHashMap<String, Object> valuesOf(Object record) {
        java.util.LinkedHashMap<String, Object> values = new java.util.LinkedHashMap<>();
        for (java.lang.reflect.Field f : record.getClass().getFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            Class<?> t = f.getType();
            try {
                Object v = f.get(record);
                if (t == String.class || t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class) {
                    values.put(f.getName(), v);
                } else if (t == byte[].class) {
                    values.put(f.getName(), v == null ? null : android.util.Base64.encodeToString((byte[]) v, android.util.Base64.NO_WRAP));
                } else if (t == android.graphics.Bitmap.class) {
                    // A picture (BitmapDesc.DATA) travels as its PNG bytes in Base64.
                    values.put(f.getName(), v == null ? null : android.util.Base64.encodeToString(Utils.getBitmapBytes((android.graphics.Bitmap) v), android.util.Base64.NO_WRAP));
                }
            } catch (Exception ignored) {
            }
        }
        return values;
    }

    /** The record's public value fields as a JSON object keyed by field name; a null field is left out. */
    public static JSONObject getJSON(Object record) {
        JSONObject obj = new JSONObject();
        if (record == null) return obj;
        for (java.util.Map.Entry<String, Object> e : valuesOf(record).entrySet()) {
            if (e.getValue() == null) continue;
            try {
                Object v = e.getValue();
                if (v instanceof Double && (((Double) v).isNaN() || ((Double) v).isInfinite())) v = 0d;
                if (v instanceof Float && (((Float) v).isNaN() || ((Float) v).isInfinite())) v = 0f;
                obj.put(e.getKey(), v);
            } catch (JSONException ex) {
                Log.e(TAG, "getJSON failed for " + e.getKey(), ex);
            }
        }
        return obj;
    }

    /**
     * A detail line as its table row: every column keyed by field name, with a null text column
     * written as "" rather than left out.
     */
    public static JSONObject getJSON_DB(Object record) {
        JSONObject obj = getJSON(record);
        if (record == null) return obj;
        for (java.util.Map.Entry<String, Object> e : valuesOf(record).entrySet()) {
            if (e.getValue() != null) continue;
            try {
                obj.put(e.getKey(), "");
            } catch (JSONException ignored) {
            }
        }
        return obj;
    }

    private static JsonElement toJsonElement(Object item) {
        if (item == null) return com.google.gson.JsonNull.INSTANCE;
        if (item instanceof List) return toJsonArray((List<?>) item);
        if (item instanceof String) return new com.google.gson.JsonPrimitive((String) item);
        if (item instanceof Number) return new com.google.gson.JsonPrimitive((Number) item);
        if (item instanceof Boolean) return new com.google.gson.JsonPrimitive((Boolean) item);
        JsonObject obj = new JsonObject();
        for (java.util.Map.Entry<String, Object> e : valuesOf(item).entrySet()) {
            Object v = e.getValue();
            if (v == null) continue;
            if (v instanceof Number) obj.addProperty(e.getKey(), (Number) v);
            else if (v instanceof Boolean) obj.addProperty(e.getKey(), (Boolean) v);
            else if (v instanceof Character) obj.addProperty(e.getKey(), (Character) v);
            else obj.addProperty(e.getKey(), String.valueOf(v));
        }
        return obj;
    }

    /** The records as a Gson array of objects (a list of lists gives an array of arrays). */
    public static JsonArray toJsonArray(List<?> records) {
        JsonArray array = new JsonArray();
        if (records == null) return array;
        for (Object item : records) array.add(toJsonElement(item));
        return array;
    }

    // endregion
}
