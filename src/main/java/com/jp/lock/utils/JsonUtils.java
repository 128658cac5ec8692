/*
 * Static Gson helpers that parse strings into JsonObject or JsonArray, pull members out of a
 * JsonObject, and convert objects to and from JSON text. Most of the methods catch every exception
 * and fall back to null, false or an empty string instead of throwing, so callers must check the
 * result. getJsonData chains toJsonArray and jsonToObject to turn an array string into a typed
 * list.
 */
package com.jp.lock.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    /**
     * 字符串转为JsonObject
     */
    public static JsonObject toJsonObject(String json) {
        try {
            // Malformed text makes the parser throw, and a root that is an array or a bare value
            // makes getAsJsonObject throw; both cases end in the catch and return null.
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {//捕获所有异常
            return null;
        }
    }

    /**
     * 字符串转换为JsonArray
     */
    public static JsonArray toJsonArray(String json) {
        try {
            return new JsonParser().parse(json).getAsJsonArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 提取jsonObject的某个元素对应的JsonObject
     *
     * @param jsonObject 可为空
     * @return 失败异常返回null
     */
    public static JsonObject getJsonObject(JsonObject jsonObject, String memberName) {
        JsonObject jo = null;
        try {
            // A missing member gives null without an exception. A member that is not an object
            // throws ClassCastException, and a null jsonObject throws NullPointerException; both
            // are caught, so jo stays null.
            jo = jsonObject.getAsJsonObject(memberName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * 提取jsonObject的某个元素对应的JsonArray
     *
     * @param jsonObject 可为空
     * @return 失败异常返回null
     */
    public static JsonArray getJsonArray(JsonObject jsonObject, String memberName) {
        JsonArray ja = null;
        try {
            ja = jsonObject.getAsJsonArray(memberName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ja;
    }

    /**
     * 抽取"result"字段数据
     *
     * @param jsonObject 可为空
     * @param key        未使用
     * @return 失败异常返回null
     */
    public static String getString(JsonObject jsonObject, String key) {
        String data = null;
        try {
            JsonElement result = jsonObject.get("result");
            data = result.getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static Integer getInteger(JsonObject jsonObject, String key) {
        Integer data = null;
        try {
            // Like getString, this always reads "result" and ignores key. A string value "12"
            // gives 12, while "abc" or a missing member throws, which leaves data null.
            JsonElement result = jsonObject.get("result");
            data = result.getAsInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 抽取指定字段数据
     *
     * @param jsonObject 可为空
     * @param key        字段名称
     * @return 失败默认为false;
     */
    public static Boolean getBoolean(JsonObject jsonObject, String key) {
        Boolean value = false;
        try {
            // Unlike getString, this reads the member named by key. A missing member keeps the
            // default false, and a string value "true" gives true.
            JsonElement result = jsonObject.get(key);
            value = result.getAsBoolean();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 对象转json字符串
     */
    public static String objectToJson(Object object) {
        Gson gson = new Gson();
        String json = "";
        try {
            // On failure this returns "", whereas toJson below returns null; a null object
            // serializes to the text "null".
            json = gson.toJson(object);
        } catch (Exception e) {
        }

        return json;
    }


    /**
     * json字符串转对象
     */
    public static Object jsonToObject(String value, Class clazz) {
        Object obj = null;
        try {
            // If the JSON does not fit clazz, this returns null, and the cast at the call site must
            // allow for that.
            obj = new Gson().fromJson(value, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static String toJson(Object object) {
        String json = null;
        try {
            json = new Gson().toJson(object);
        } catch (Exception e) {//捕获所有异常
        }
        return json;
    }

    /*
     *将返回的JsonArray 字符串转为对象
     * */
    public static <T> List<T> getJsonData(String data, Class clazz) {

        List<T> objects = new ArrayList<>();
        // If data is not a JSON array, toJsonArray returns null, and array.size() then throws
        // NullPointerException out of this method uncaught.
        JsonArray array = toJsonArray(data);
        for (int i = 0; i < array.size(); i++) {
            JsonObject jsonObject = (JsonObject) array.get(i);
            T item = (T) jsonToObject(jsonObject.toString(), clazz);
            // Elements that fail conversion are skipped, so the list can be shorter than the
            // array: with two objects where one does not fit clazz, one item is returned.
            if (item != null) {
                objects.add(item);
            }
        }
        return objects;
    }

    public static void main(String[] args) {
        System.out.println("ttt");
    }


}
