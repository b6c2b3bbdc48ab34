/*
 * Detects URL-style query strings and parses them into JSON objects.
 */
package com.ralrolix.calltapp.utils;

import org.json.JSONObject;

import java.net.URLDecoder;

public class StringUtil {

    /**
     * 是否为查询字符串格式：k=v&k2=v2
     */
    public static boolean isQueryString(String text) {
        // Every pair needs a non-empty key without = or &, while a value may be empty or contain
        // =. So "a=1&b=" and "a=b=c" match, but "a", "=1" and "a=1&" do not.
        return text != null && text.matches("[^=&]+=[^&]*(&[^=&]+=[^&]*)*");
    }

    /**
     * 查询字符串转为 JSON（键值已 URL 解码），不是查询字符串时为 null
     */
    public static JSONObject parseQueryString(String text) {
        if (!isQueryString(text)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Splitting at the first = keeps the rest as the value, so "a=b=c" gives key a and
            // value "b=c". A repeated key keeps its last value, and a malformed % escape makes
            // decoding fail and the method return null.
            for (String pair : text.split("&")) {
                int index = pair.indexOf('=');
                jsonObject.put(URLDecoder.decode(pair.substring(0, index), "utf-8"), URLDecoder.decode(pair.substring(index + 1), "utf-8"));
            }
            return jsonObject;
        } catch (Exception e) {
            return null;
        }
    }
}
