/*
 * Wraps org.json parsing in helpers that return null or empty results, and uses Gson to convert
 * between objects and JSON text. The parsing helpers never throw on bad input: malformed JSON
 * yields null, an empty JSONObject, an empty map or an empty list, depending on the method.
 */
package app.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON 工具：org.json 解析核心返回的数据，Gson 做对象与 JSON 的互转
 */
public class JsonUtil {

    /**
     * Gson instances are thread-safe, so one instance is shared by all callers.
     */
    public static final Gson gson = new Gson();

    /**
     * 解析 JSON 对象
     * @return 解析失败(包括 null)时返回 null，调用方据此判断
     */
    public static JSONObject toJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            // Needs a top-level object: "[1,2]" or plain text throws JSONException and gives null.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 解析 JSON 对象
     * @return 解析失败(包括 null)时返回空对象，调用方可直接 opt 取值
     */
    public static JSONObject parseJson(String json) {
        JSONObject object = toJsonObject(json);
        return object == null ? new JSONObject() : object;
    }

    /**
     * JSON 对象转 Map，值取其字符串形式
     * @return 解析失败时返回空 Map
     */
    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        JSONObject object = toJsonObject(json);
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values are flattened to text: {"a":1,"b":{"c":2}} maps a to "1" and b to "{"c":2}".
            map.put(key, object.optString(key));
        }
        return map;
    }

    /**
     * JSON 数组转字符串列表
     * @return 解析失败时返回空列表，列表可继续添加
     */
    public static List<String> toStringList(String json) {
        List<String> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            // The whole array is parsed before the loop, so a syntax error leaves the list empty
            // rather than partly filled.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } catch (JSONException e) {
            return list;
        }
        return list;
    }

    /**
     * 对象转 JSON 字符串
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * JSON 字符串转对象，json 为 null 时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
