/*
 * Handles Meizu push callbacks for notifications that arrive, are clicked or are deleted. Each of
 * these three resolves one JSON message string from the content and customContent arguments, then
 * parses it. Arrival passes the string to CallUtil.feedbackNotification and the parsed object to
 * NotificationUtil.handle, then reports a receipt. Click and delete only report a click or a clear
 * for the cpPushMessageId. A successful registration caches the push id under xin_ge_other_token
 * and calls ClientPushModule.updateOtherToken. The other callbacks only log, and each handler
 * catches its own exceptions, including the NullPointerException that a null content or
 * customContent causes.
 */
package com.ralrolix.calltapp.xg.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralrolix.calltapp.react.module.ClientPushModule;
import com.ralrolix.calltapp.utils.ACache;
import com.ralrolix.calltapp.utils.CallUtil;
import com.ralrolix.calltapp.utils.NotificationUtil;
import com.ralrolix.calltapp.utils.PushUtil;
import com.ralrolix.calltapp.utils.StringUtil;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import org.json.JSONObject;

public class MeizuMessageReceiver extends MzPushMessageReceiver {

    private static final String MZ_PUSH_TAG = "cp.meizu.push";

    @Override
    public void onRegister(Context context, String pushId) {
        Log.d(MZ_PUSH_TAG, "onRegister is called. " + pushId);
    }

    @Override
    public void onMessage(Context context, String s) {
        Log.d(MZ_PUSH_TAG, "onMessage String is called. " + s);
    }

    @Override
    public void onUnRegister(Context context, boolean b) {
        Log.d(MZ_PUSH_TAG, "onUnRegister is called. " + b);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        Log.d(MZ_PUSH_TAG, "onPushStatus is called. " + pushSwitchStatus);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.d(MZ_PUSH_TAG, "onRegisterStatus is called. " + registerStatus);
        // The push id is the token. An empty or null id leaves the cache and the React module
        // unchanged.
        String token = registerStatus.getPushId();
        if (!TextUtils.isEmpty(token)) {
            ACache.get(context).put("xin_ge_other_token", token);
            ClientPushModule.updateOtherToken(context);
        }
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.d(MZ_PUSH_TAG, "onUnRegisterStatus is called. " + unRegisterStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.d(MZ_PUSH_TAG, "onSubTagsStatus is called. " + subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.d(MZ_PUSH_TAG, "onSubAliasStatus is called. " + subAliasStatus);
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        Log.d(MZ_PUSH_TAG, "PushNotificationBuilder is called. ");
    }

    @Override
    public void onNotificationClicked(Context context, String title, String content, String customContent) {
        Log.d(MZ_PUSH_TAG, "onNotificationClicked is called. title: " + title + "; content: " + content + "; customContent: " + customContent);

        // 处理点击事件
        try {
            // This selection rule is shared by the three notification handlers. content is used
            // when it starts with '{'. Otherwise a customContent starting with '{' wins. Otherwise
            // a query-string customContent is converted to JSON.
            String messageStr = content;
            // Example: content "hi" with customContent "cpPushMessageId=9" takes this branch if
            // StringUtil.isQueryString accepts it, and messageStr becomes the JSON text that
            // parseQueryString returns. A null result keeps content, which then fails to parse.
            if (!content.startsWith("{") && !customContent.startsWith("{") && StringUtil.isQueryString(customContent)) {
                // 将自定义键值转为 JSON 格式
                JSONObject tptData = StringUtil.parseQueryString(customContent);
                if (tptData != null)
                    messageStr = tptData.toString();
            }
            // Can't overlap with the branch above, which requires customContent not to start with
            // '{', so the order of the two checks doesn't change the outcome.
            if (!content.startsWith("{") && customContent.startsWith("{")) {
                messageStr = customContent;
            }
            // Throws when messageStr isn't JSON, for example plain-text content with no usable
            // customContent. The catch logs it and no click is reported.
            JSONObject messageObject = new JSONObject(messageStr);

            if (!messageObject.isNull("cpPushMessageId")) {
                PushUtil.handle(messageObject.getLong("cpPushMessageId"), PushUtil.HandleType.CLICK.name().toLowerCase());
            }
        } catch (Exception e) {
            Log.e("MzPushMessageReceiver", "onNotificationDeleted: ", e.getCause());
        }
    }

    @Override
    public void onNotificationArrived(Context context, String title, String content, String customContent) {
        Log.d(MZ_PUSH_TAG, "onNotificationArrived is called. title: " + title + "; content: " + content + "; customContent: " + customContent);

        // 处理 通知栏消息
        try {
            String messageStr = content;
            // Same selection rule as in onNotificationClicked. The three copies must be changed
            // together.
            if (!content.startsWith("{") && !customContent.startsWith("{") && StringUtil.isQueryString(customContent)) {
                // 将自定义键值转为 JSON 格式
                JSONObject tptData = StringUtil.parseQueryString(customContent);
                if (tptData != null)
                    messageStr = tptData.toString();
            }
            if (!content.startsWith("{") && customContent.startsWith("{")) {
                messageStr = customContent;
            }

            Log.d(MZ_PUSH_TAG, "onNotificationArrived is called. pushContent: " + messageStr);
            // Call feedback gets the raw string before parsing, so it runs even when messageStr
            // isn't valid JSON.
            CallUtil.feedbackNotification(context, messageStr);
            JSONObject messageObject = new JSONObject(messageStr);

            // Only the arrival path hands the message to NotificationUtil. Click and delete only
            // report to PushUtil.
            NotificationUtil.handle(context, messageObject);

            if (!messageObject.isNull("cpPushMessageId")) {
                // The receipt is tagged with the lower-cased Receiver name, "meizu".
                PushUtil.receive(messageObject.getLong("cpPushMessageId"), PushUtil.Receiver.MEIZU.name().toLowerCase());
            }
        } catch (Exception e) {
            Log.e("MzPushMessageReceiver", "onNotificationArrived: ", e.getCause());
        }
    }

    @Override
    public void onNotificationDeleted(Context context, String title, String content, String customContent) {
        Log.d(MZ_PUSH_TAG, "onNotificationDeleted is called. title: " + title + "; content: " + content + "; customContent: " + customContent);
        // 处理删除事件
        try {
            String messageStr = content;
            // Same selection rule again.
            if (!content.startsWith("{") && !customContent.startsWith("{") && StringUtil.isQueryString(customContent)) {
                // 将自定义键值转为 JSON 格式
                JSONObject tptData = StringUtil.parseQueryString(customContent);
                if (tptData != null)
                    messageStr = tptData.toString();
            }
            if (!content.startsWith("{") && customContent.startsWith("{")) {
                messageStr = customContent;
            }
            JSONObject messageObject = new JSONObject(messageStr);

            if (!messageObject.isNull("cpPushMessageId")) {
                // Deletion is reported as CLEAR, lower-cased to "clear", where a click reports
                // "click".
                PushUtil.handle(messageObject.getLong("cpPushMessageId"), PushUtil.HandleType.CLEAR.name().toLowerCase());
            }
        } catch (Exception e) {
            Log.e("MzPushMessageReceiver", "onNotificationDeleted: ", e.getCause());
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, String s) {
        Log.d(MZ_PUSH_TAG, "onNotifyMessageArrived is called. s: " + s);
    }
}
