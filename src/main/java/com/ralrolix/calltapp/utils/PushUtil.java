/*
 * Reports push statistics to a remote service. Each call formats a GET request carrying the push
 * id and a handle type or receiver name, logs it, and runs it on the shared thread pool so the
 * caller does not wait.
 */
package com.ralrolix.calltapp.utils;

/**
 * 智能推送统计：上报推送的点击、清除与到达
 */
public class PushUtil {

    private static final String TAG = "PushUtilTag";

    public enum HandleType {
        CLICK,
        CLEAR
    }

    public enum Receiver {
        XINGE,
        HUAWEI,
        MEIZU,
        XIAOMI
    }

    /**
     * 上报推送的处理（点击、清除）
     */
    public static void handle(long id, String handleType) {
        // The id is written as a decimal through %d, so 42 becomes id=42.
        String url = String.format("https://callservice.example/cs-api/push/handle?id=%d&type=%s", id, handleType);
        DebugUtil.debug(TAG, "handle: id=" + id + ", type=" + handleType);
        ThreadPoolUtil.execute(new HttpThread(null, url, HttpRequest.Method.GET, null));
    }

    /**
     * 上报推送到达
     */
    public static void receive(long id, String receiver) {
        String url = String.format("https://callservice.example/cs-api/push/receive?id=%d&receiver=%s", id, receiver);
        DebugUtil.debug(TAG, "receive: id=" + id + ", receiver=" + receiver);
        ThreadPoolUtil.execute(new HttpThread(null, url, HttpRequest.Method.GET, null));
    }
}
