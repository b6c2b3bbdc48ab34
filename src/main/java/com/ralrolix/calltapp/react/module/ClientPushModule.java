/*
 * Registers the device for XG push, keeps the returned token in the file cache, and forwards
 * tokens and other events to JS as device events. Every static method shares a static React
 * context, which is set whenever the module is constructed. This lets code that has no module
 * instance send events; until a module exists they are logged and dropped. A successful
 * registerPushToken leads to updateOtherToken, which reads both cached tokens and emits them
 * together.
 */
package com.ralrolix.calltapp.react.module;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralrolix.calltapp.utils.ACache;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 推送模块：注册信鸽推送，向 JS 端发送事件
 */
public class ClientPushModule extends ReactContextBaseJavaModule {

    private static final String MODULE_NAME = "ClientPushModule";
    private static final String TAG = "ClientPushModule_TAG";
    /**
     * Holds the context of the most recently constructed module; a later construction replaces it.
     */
    private static ReactApplicationContext reactContext;

    public ClientPushModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ClientPushModule.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 向 JS 端发送事件
     */
    public static void sendEventToJs(String eventName, WritableMap params) {
        if (reactContext == null) {
            Log.w(TAG, "sendEventToJs: reactContext is null, event " + eventName + " not sent");
            return;
        }
        // Emits on the device event emitter, so JS listeners subscribe by event name, for example
        // "pushToken" or "callAction".
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    /**
     * 注册信鸽推送，缓存 token 并发送给 JS 端
     */
    public static void registerPushToken(final Context context) {
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d(TAG, "registerPush success, token: " + data);
                // A null token is stored as the text "null" because of String.valueOf.
                ACache.get(context).put("xin_ge_token", String.valueOf(data));
                updateOtherToken(context);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e(TAG, "registerPush fail, errCode: " + errCode + ", msg: " + msg);
            }
        });
    }

    /**
     * 把缓存的信鸽 token 与厂商通道 token 发送给 JS 端
     */
    public static void updateOtherToken(Context context) {
        ACache aCache = ACache.get(context);
        WritableMap params = Arguments.createMap();
        params.putString("xgToken", aCache.getAsString("xin_ge_token"));
        // A token that was never cached reads back as null, so JS can receive null for either key.
        params.putString("otherToken", aCache.getAsString("xin_ge_other_token"));
        sendEventToJs("pushToken", params);
    }
}
