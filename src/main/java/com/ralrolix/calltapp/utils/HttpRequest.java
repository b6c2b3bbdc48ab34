/*
 * Performs blocking HTTP GET or POST requests with HttpURLConnection and returns the response body
 * as a string. request dispatches on the Method enum and treats anything but POST, including null,
 * as GET. Both paths serialize the parameter map through getParamString into key=value pairs
 * joined by '&'. GET always returns JSON text and substitutes an errorCode 999 object on network
 * or parse failure, while POST returns the trimmed raw body, or null on any exception. Each call
 * does network I/O, so it must run off the Android main thread.
 */
package com.ralrolix.calltapp.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * HTTP 工具类
 * 封装 GET 与 POST 请求
 */
public class HttpRequest {

    private static final String HTTP_UTIL_TAG = "utils.HttpRequest";

    /**
     * 发起 HTTP 请求
     * @param url 目标路径
     * @param method 请求方式
     * @param params 参数列表(可空)
     * @return 响应结果
     */
    public String request(String url, Method method, Map<String, Object> params) {
        if ( Method.POST.equals(method) ) {
            return doPost(url, params);
        } else {
            return doGet(url, params);
        }
    }

    /**
     * HTTP GET 请求
     * @param url 目标路径
     * @param params 参数列表(可空)
     * @return 响应结果
     */
    private String doGet(String url, Map<String, Object> params) {
        StringBuffer buffer = new StringBuffer();
        try {
            String paramsString = getParamString(params);
            if ( paramsString != null ) {
                // The parameters join an existing query with '&', or start one with '?'.
                url += (url.contains("?") ? "&" : "?") + paramsString;
            }
            // Only spaces and '#' are escaped; every other character in keys and values is sent as
            // given.
            url = url.replaceAll(" ", "%20");
            url = url.replaceAll("#", "%23");
            Log.d(HTTP_UTIL_TAG, "HTTP_UTILS_GET_URL: " + url);
            URL urlGet = new URL(url);
            HttpURLConnection http = (HttpURLConnection) urlGet
                    .openConnection();

            http.setConnectTimeout(30 * 1000);
            http.setReadTimeout(30 * 1000);

            http.setRequestMethod("GET");
            http.setDoInput(true);
            // The Referer header is set to the request URL itself.
            http.setRequestProperty("Referer", url);

            BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line is trimmed and rejoined with CRLF, so leading and trailing whitespace
                // on body lines is lost.
                buffer.append(line.trim() + "\r\n");
            }

            reader.close();
            http.disconnect();
        } catch (Exception e) {
            // The fallback is appended after whatever was already read, so a partial body followed
            // by this text fails the JSON parse below.
            buffer.append("{\"errorCode\":999,\"message\":\"错误错误\"}");
            Log.d(HTTP_UTIL_TAG, e.getMessage());
        }
        // 如果响应的不是 JSON 格式数据
        JSONObject result;
        try {
            // A valid body is re-serialized in compact form; a non-JSON body is wrapped as
            // errorCode 999, with the raw text placed in message.
            result = new JSONObject(buffer.toString());
        } catch ( Exception e ) {
            result = new JSONObject();
            try {
                result.put("errorCode", 999);
                result.put("message", "解析接口返回的数据出错" + buffer.toString());
            } catch (Exception ignored) {}
        }
        return result.toString();
    }

    /**
     * HTTP POST 请求
     * @param url 目标路径
     * @param params 参数列表(可空)
     * @return 响应结果
     */
    private String doPost(String url, Map<String, Object> params) {
        try {
            URL uri = new URL(url);

            HttpURLConnection http = (HttpURLConnection) uri
                    .openConnection();
            http.setConnectTimeout(30 * 1000);
            http.setReadTimeout(30 * 1000);

            http.setDoOutput(true);

            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setDoInput(true);

            OutputStream out = http.getOutputStream();
            String paramsString = getParamString(params);

            if ( paramsString != null ) {
                // The body is the same key=value string that GET uses, encoded as UTF-8.
                out.write(paramsString.getBytes("utf-8"));
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "utf-8"));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line.trim() + "\r\n");
            }

            out.close();
            reader.close();
            http.disconnect();
            // On success the body is trimmed; every exception falls through to the null return
            // below.
            return buffer.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("[error]2" + url);
        }
        return null;
    }

    /**
     * 获取参数字符串
     * @param params 参数列表(可空)
     * @return 格式化后字符串
     */
    private String getParamString(Map<String, Object> params) {
        // A null or empty map returns null, so callers skip the query or the body.
        if ( params == null || params.isEmpty() ) {
            return null;
        }
        String paramsString = "";
        for ( Map.Entry entry: params.entrySet() ) {
            // The empty accumulator marks the first entry; for example, {a=1, b=x} gives "a=1&b=x"
            // in the map's iteration order, and a null value becomes the text "null".
            if ( "".equals(paramsString) ) {
                paramsString += entry.getKey() + "=" + entry.getValue();
            } else {
                paramsString += "&" + entry.getKey() + "=" + entry.getValue();
            }
        }
        return paramsString;
    }

    /**
     * HTTP 请求方式(枚举)
     * 包括 GET 与 POST 方式
     */
    public enum Method {
        GET,
        POST
    }
}
