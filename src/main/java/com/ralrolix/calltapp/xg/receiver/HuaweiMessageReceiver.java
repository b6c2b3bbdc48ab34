/*
 * Handles Huawei push callbacks. When a notification is opened, or a pass-through payload arrives,
 * the data becomes a JSONObject and goes to NotificationUtil.handle. If it has a cpPushMessageId,
 * that id is reported to PushUtil as a click or a receipt. A new registration token is cached
 * under xin_ge_other_token, the same key the Meizu and Xiaomi receivers write, before
 * ClientPushModule.updateOtherToken is called, so the vendor that reports last wins. Every
 * override calls its super implementation, and parse or report failures are caught and logged
 * rather than thrown back to the SDK.
 */
package com.ralrolix.calltapp.xg.receiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralrolix.calltapp.react.module.ClientPushModule;
import com.ralrolix.calltapp.utils.ACache;
import com.ralrolix.calltapp.utils.CallUtil;
import com.ralrolix.calltapp.utils.NotificationUtil;
import com.ralrolix.calltapp.utils.PushUtil;
import com.huawei.hms.support.api.push.PushReceiver;

import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONObject;

public class HuaweiMessageReceiver extends PushReceiver {

    private static final String HUAWEI_PUSH_TAG = "com.calltapp.huaweipush";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        Log.d(HUAWEI_PUSH_TAG, "onEvent: " + extras);

        // Only the opened event is processed. A null extras bundle or any other event type does
        // nothing beyond the super call and the log line.
        if (null != extras && PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) {
            try {
                JSONObject jsonObject = new JSONObject();
                // Every bundle entry is copied under its own key, so the whole set of extras
                // reaches NotificationUtil.handle, not just cpPushMessageId.
                for (String key : extras.keySet()) {
                    jsonObject.put(key, extras.get(key));
                }
                // 处理点击事件
                NotificationUtil.handle(context, jsonObject);
                // isNull is true both when the key is absent and when it holds JSON null. getLong
                // throws if the value can't be read as a number, and the catch below logs that.
                if (!jsonObject.isNull("cpPushMessageId")) {
                    PushUtil.handle(jsonObject.getLong("cpPushMessageId"), PushUtil.HandleType.CLICK.name().toLowerCase());
                }
            } catch (Exception e) {
                Log.e(HUAWEI_PUSH_TAG, "处理华为通知栏消息异常");
                Log.e(HUAWEI_PUSH_TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] pushMsg, Bundle extras) {
        // Stays null when the payload is blank, isn't JSON, or has no "content" field.
        String last_content = null;
        // Decoded with the platform default charset.
        String content = new String(pushMsg);
        Log.d(HUAWEI_PUSH_TAG, "onPushMsg(Context context, byte[] arg1, Bundle arg2) - messages");
        Log.d(HUAWEI_PUSH_TAG, content);
        // 收到透传
        try {
            // A whitespace-only payload skips parsing entirely.
            if (!content.trim().isEmpty()) {
                JSONObject jsonObject = new JSONObject(content);
                last_content = jsonObject.getString("content");
            }
        } catch (Exception e) {
            Log.e(HUAWEI_PUSH_TAG, "huawei pushMessage handle error");
        }

        Log.d(HUAWEI_PUSH_TAG, "last_content: " + last_content);
        // 收到 通话指令 进行反馈
        CallUtil.feedbackNotification(context, last_content);
        try {
            // With a null or non-JSON last_content this constructor throws and the catch logs it,
            // so NotificationUtil and PushUtil are skipped. Example: payload
            // {"content":"{\"cpPushMessageId\":7}"} gives last_content {"cpPushMessageId":7}, and
            // a receipt for 7 is reported as "huawei".
            JSONObject messageObj = new JSONObject(last_content);
            // 收到 通知指令 进行处理
            NotificationUtil.handle(context, messageObj);

            if (!messageObj.isNull("cpPushMessageId")) {
                PushUtil.receive(messageObj.getLong("cpPushMessageId"), PushUtil.Receiver.HUAWEI.name().toLowerCase());
            }
        } catch (Exception e) {
            Log.e(HUAWEI_PUSH_TAG, "onPushMsg: ", e.getCause());
        }

        // The SDK gets back whatever the base implementation returns.
        return super.onPushMsg(context, pushMsg, extras);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        Log.d(HUAWEI_PUSH_TAG, "onPushMsg(Context context, byte[] arg1, String arg2)");
        Log.d(HUAWEI_PUSH_TAG, "arg1: " + new String(msg));
        Log.d(HUAWEI_PUSH_TAG, "arg2: " + token);
        super.onPushMsg(context, msg, token);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        Log.d(HUAWEI_PUSH_TAG, "onToken: arg1: " + token + " ; arg2: " + extras);
        // An empty or null token leaves both the cached value and the React module untouched.
        if (!TextUtils.isEmpty(token)) {
            ACache.get(context).put("xin_ge_other_token", token);
            ClientPushModule.updateOtherToken(context);
        }
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        Log.d(HUAWEI_PUSH_TAG, "onToken: arg1: " + token);
    }

    public void showToast(final String toast, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Toast needs a Looper on the calling thread, so the worker thread prepares one
                // and then runs it so the toast's messages get processed.
                Looper.prepare();
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }).start();
    }

    private void writeToFile(String str) {
        // Each call appends one line ending in CRLF to huawei.txt at the root of external storage.
        // An IOException is only printed.
        String fileName = Environment.getExternalStorageDirectory() + "/huawei.txt";
        FileWriter writer;
        try {
            writer = new FileWriter(fileName, true);
            writer.write(str + "\r\n");
            writer.flush();
            writer.close();// 关闭字符输出流
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
