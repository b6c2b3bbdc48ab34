/*
 * Passes push events from native code to the JS side: each event is packed into a map and emitted
 * through ClientPushModule. Values to be kept go into an in-memory map and, when the main activity
 * context is known, also into the file cache.
 */
package com.ralrolix.calltapp;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ralrolix.calltapp.react.module.ClientPushModule;
import com.ralrolix.calltapp.utils.ACache;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送消息与 JS 端的交互：通知 JS 端，并缓存数据
 */
public class XinGePush {

    /**
     * Static in-memory copy of every value passed to putACache; it lasts only as long as the
     * process.
     */
    public static final Map<String, String> CACHE_MAP = new HashMap<>();

    /**
     * 缓存到内存，MainActivity 存在时同时写入 ACache
     */
    public static void putACache(String key, String value) {
        CACHE_MAP.put(key, value);
        // With no main activity context the value is kept in memory only, so it is gone after the
        // process ends.
        if (MainActivity.mainActivityContext != null) {
            ACache.get(MainActivity.mainActivityContext).put(key, value);
        }
    }

    /**
     * 通知 JS 端（事件 notifyApp）
     */
    public static void notifyApp(String title, String content, String customContent, String action) {
        WritableMap params = Arguments.createMap();
        params.putString("title", title);
        params.putString("content", content);
        params.putString("customContent", customContent);
        params.putString("action", action);
        ClientPushModule.sendEventToJs("notifyApp", params);
    }

    /**
     * 接听或拒绝来电（事件 callAction）
     */
    public static void callAction(boolean accept) {
        WritableMap params = Arguments.createMap();
        params.putBoolean("accept", accept);
        ClientPushModule.sendEventToJs("callAction", params);
    }
}
