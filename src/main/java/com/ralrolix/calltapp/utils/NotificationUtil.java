/*
 * Records push instructions for JS to read later and passes call instructions to AllcomCall. The
 * string overload builds a JSON object from the non-empty fields and hands it to the JSON
 * overload. That overload passes the message on and, for hangup messages, also broadcasts an ended
 * state to the call overlay.
 */
package com.ralrolix.calltapp.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralrolix.calltapp.OverlayActivity;
import com.ralrolix.calltapp.tm.AllcomCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知指令：缓存给 JS 端读取，并交给 Telecom 处理
 */
public class NotificationUtil {

    private static final String TAG = "NotificationUtil_TAG";

    public static void cacheNotification(Context context, JSONObject notification) {
        // Each cache method keeps a single slot: a new value replaces the previous one under the
        // same key.
        ACache.get(context).put("notification", notification.toString());
    }

    public static void cacheMakeCall(Context context, JSONObject makeCall) {
        ACache.get(context).put("makeCall", makeCall.toString());
    }

    public static void handle(Context context, String type, String caller, String callee, String callId,
                              String inboundId, String parkslot, String currentTime) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Null or empty arguments are left out, so a message with only type and callId set has
            // just those two keys.
            putIfNotEmpty(jsonObject, "type", type);
            putIfNotEmpty(jsonObject, "caller", caller);
            putIfNotEmpty(jsonObject, "callee", callee);
            putIfNotEmpty(jsonObject, "callId", callId);
            putIfNotEmpty(jsonObject, "inboundId", inboundId);
            putIfNotEmpty(jsonObject, "parkslot", parkslot);
            putIfNotEmpty(jsonObject, "currentTime", currentTime);
            handle(context, jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "handle: ", e);
        }
    }

    public static void handle(Context context, JSONObject message) {
        AllcomCall.getInstance().handlePush(context, null, message.toString(), null);
        // optString gives an empty string when type is absent, so such messages match neither
        // hangup name and send no broadcast. The check ignores case, so "HANGUP" also matches.
        String type = message.optString("type");
        if ("hangup".equalsIgnoreCase(type) || "shangup".equalsIgnoreCase(type)) {
            // 通知来电悬浮窗：通话已结束
            Intent intent = new Intent("com.ralrolix.calltapp.SendBroadcast");
            intent.putExtra("callstatus", OverlayActivity.ADCallStateEnded);
            context.sendBroadcast(intent);
        }
    }

    private static void putIfNotEmpty(JSONObject jsonObject, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            jsonObject.put(key, value);
        }
    }
}
