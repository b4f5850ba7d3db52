/*
 * Parses a JSON string into an instance of the given class with FastJson.
 */
package com.jalletia.merchant.utils;

import com.alibaba.fastjson.JSON;

public class FastJsonUtil {

    public static <T> T getFastJson(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
