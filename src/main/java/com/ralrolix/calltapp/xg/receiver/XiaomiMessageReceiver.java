/*
 * Handles Xiaomi push callbacks. Pass-through messages go to CallUtil and NotificationUtil and
 * report a receipt. Notification clicks go to NotificationUtil and report a click. Notification
 * arrivals only report a receipt. Pass-through handling reads cpPushMessageId straight from the
 * extra map, while the notification callbacks read it from a JSONObject built from that map. The
 * first argument of a registration result is cached as the other-vendor token and passed on to
 * ClientPushModule.
 */
package com.ralrolix.calltapp.xg.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralrolix.calltapp.react.module.ClientPushModule;
import com.ralrolix.calltapp.utils.ACache;
import com.ralrolix.calltapp.utils.CallUtil;
import com.ralrolix.calltapp.utils.NotificationUtil;
import com.ralrolix.calltapp.utils.PushUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    private final static String MI_PUSH_TAG = "cp.xiaomi.push";
    @SuppressWarnings("unused")
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    // 推送透传消息
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(MI_PUSH_TAG, "onReceivePassThroughMessage is called. " + message.toString());
        // An empty or null content falls back to the description, so the payload may come from
        // either field.
        String messageJson = message.getContent();
        if (TextUtils.isEmpty(messageJson)) {
            messageJson = message.getDescription();
        }

        // 收到 通话指令 进行反馈
        CallUtil.feedbackNotification(context, messageJson);

        try {
            JSONObject messageJsonObj = new JSONObject(messageJson);
            // 收到 通知指令 进行处理
            NotificationUtil.handle(context, messageJsonObj);

            Map<String, String> extraMap = message.getExtra();
            // Long.parseLong turns "12" into 12 but throws NumberFormatException for null or text
            // such as "abc". The catch logs that, and no receipt is sent.
            if (extraMap != null && extraMap.containsKey("cpPushMessageId")) {
                PushUtil.receive(Long.parseLong(extraMap.get("cpPushMessageId")), PushUtil.Receiver.XIAOMI.name().toLowerCase());
            }
        } catch (Exception e) {
            Log.e(MI_PUSH_TAG, "onReceivePassThroughMessage: ", e.getCause());
        }

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(MI_PUSH_TAG, "onNotificationMessageClicked is called. " + message.toString());
        Map<String, String> extraMap = message.getExtra();
        // A message with no extras isn't handled at all, and NotificationUtil sees only the extra
        // map, never the message content.
        if (extraMap != null && !extraMap.isEmpty()) {
            try {
                // JSONObject(Map) stores each extra as a string value. getLong below still accepts
                // numeric text such as "42".
                JSONObject messageJsonObj = new JSONObject(extraMap);
                // 收到 通知指令 进行处理
                NotificationUtil.handle(context, messageJsonObj);

                if (!messageJsonObj.isNull("cpPushMessageId")) {
                    PushUtil.handle(messageJsonObj.getLong("cpPushMessageId"), PushUtil.HandleType.CLICK.name().toLowerCase());
                }
            } catch (Exception e) {
                Log.e(MI_PUSH_TAG, "onNotificationMessageClicked: ", e.getCause());
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(MI_PUSH_TAG, "onNotificationMessageArrived is called. " + message.toString());
        Map<String, String> extraMap = message.getExtra();
        if (extraMap != null && !extraMap.isEmpty()) {
            try {
                // Unlike the click path, arrival doesn't call NotificationUtil.handle.
                JSONObject messageJsonObj = new JSONObject(extraMap);
                if (!messageJsonObj.isNull("cpPushMessageId")) {
                    // 上报推送到达
                    PushUtil.receive(messageJsonObj.getLong("cpPushMessageId"), PushUtil.Receiver.XIAOMI.name().toLowerCase());
                }
            } catch (Exception e) {
                Log.e(MI_PUSH_TAG, "onNotificationMessageArrived: ", e.getCause());
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(MI_PUSH_TAG, "onCommandResult is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(MI_PUSH_TAG, "onReceiveRegisterResult is called. " + message.toString());
        List<String> commandArguments = message.getCommandArguments();
        // The token is taken from the first command argument. A null or empty list, or an empty
        // first value, changes nothing.
        if (commandArguments != null && !commandArguments.isEmpty()) {
            String token = commandArguments.get(0);
            if (!TextUtils.isEmpty(token)) {
                ACache.get(context).put("xin_ge_other_token", token);
                ClientPushModule.updateOtherToken(context);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // hh is the 12-hour hour field (01 to 12). Formatting uses the default locale and time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
