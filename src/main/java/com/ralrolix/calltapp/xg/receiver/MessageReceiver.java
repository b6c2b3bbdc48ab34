/*
 * Receives XG push callbacks. A shown notification is copied into an XGNotification, saved through
 * NotificationService, and announced by broadcasting an intent. Clicked or cleared notifications
 * and pass-through messages report their cpPushMessageId to PushUtil, and pass-through messages
 * also go to CallUtil and NotificationUtil. Registration, unregistration and tag results are only
 * logged. Most callbacks return early on a null context or result object before doing any of this.
 */
package com.ralrolix.calltapp.xg.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralrolix.calltapp.utils.CallUtil;
import com.ralrolix.calltapp.utils.NotificationUtil;
import com.ralrolix.calltapp.utils.PushUtil;
import com.ralrolix.calltapp.xg.common.NotificationService;
import com.ralrolix.calltapp.xg.po.XGNotification;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 接收信鸽推送回调的广播接收器：XGPushRegisterResult 注册结果回调；XGPushShowedResult
 * 通知在通知栏展示后回调；XGPushClickedResult 通知被点击或清除时回调；XGPushTextMessage 透传消息推送时回调。
 */
public class MessageReceiver extends XGPushBaseReceiver {

    /**
     * A single Intent instance, with action com.ralrolix.calltapp.OverlayActivity, is reused for
     * every broadcast this receiver sends.
     */
    private Intent intent = new Intent("com.ralrolix.calltapp.OverlayActivity");
    /**
     * Public statics, so their values are shared process-wide and live independently of any
     * receiver instance.
     */
    public static boolean ANSWERED_CALL = false;
    public static Activity OVERLAY_ACTIVITY;

    public static final String TAG = "XG_MessageReceiver_TAG";

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        // Copies the fields of the SDK result into an XGNotification record for
        // NotificationService to save.
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
        // 通知打开的activity或跳转的url地址或app内指定的页面
        notific.setActivity(notifiShowedRlt.getActivity());
        // The timestamp uses a 24-hour clock in the default time zone, so 2:05:09 PM is written as
        // 14:05:09.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = df.format(Calendar.getInstance().getTime());
        notific.setUpdate_time(time);
        // 保存
        NotificationService.getInstance(context).save(notific);
        // 发送广播
        context.sendBroadcast(intent);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        // Error code 0 means success. Any other value is appended to the failure text, which is
        // the pattern the two tag callbacks follow as well.
        Log.d(TAG, errorCode == 0 ? "反注册成功" : "反注册失败" + errorCode);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        Log.d(TAG, errorCode == 0 ? "\"" + tagName + "\"设置成功" : "\"" + tagName + "\"设置失败,错误码：" + errorCode);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        Log.d(TAG, errorCode == 0 ? "\"" + tagName + "\"删除成功" : "\"" + tagName + "\"删除失败,错误码：" + errorCode);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        String logMsg = "";
        String actionType = "";
        if (context == null || message == null) {
            return;
        }
        // Action type 0 is a click and 2 is a clear. For any other value, actionType and logMsg
        // stay empty, yet a cpPushMessageId still goes to PushUtil.handle with an empty action.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            actionType = PushUtil.HandleType.CLICK.name().toLowerCase();
            logMsg = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            actionType = PushUtil.HandleType.CLEAR.name().toLowerCase();
            logMsg = "通知被清除 :" + message;
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Custom content that is empty, not JSON, or lacks the id is skipped. The empty catch
        // means parse errors leave no log line.
        if (!TextUtils.isEmpty(customContent)) {
            try {
                JSONObject customJson = new JSONObject(customContent);
                if (!customJson.isNull("cpPushMessageId")) {
                    PushUtil.handle(customJson.getLong("cpPushMessageId"), actionType);
                }
            } catch (Exception e) {

            }
        }

        Log.d(TAG, logMsg);

    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        String text = "";
        if (context == null || message == null) {
            return;
        }

        // Only the success branch logs the XG token and the other vendor's token.
        if (errorCode == 0) {
            text = message + "注册成功";
            Log.d(TAG, "onRegisterResult: xgToken: " + message.getToken() + "; otherToken: " + message.getOtherPushToken());
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(TAG, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {

        String text = "收到透传消息:" + message.toString();

        Log.d(TAG, "onTextMessage: " + text);

        String customContent = message.getCustomContent();

        // 收到 通话指令 进行反馈
        CallUtil.feedbackNotification(context, message.getContent());

        try {
            // Empty or non-JSON custom content throws here, so NotificationUtil and PushUtil are
            // skipped and only the error is logged. A successful receipt is tagged "xinge".
            JSONObject messageObj = new JSONObject(customContent);
            // 收到 通知指令 进行处理
            NotificationUtil.handle(context, messageObj);

            if (!messageObj.isNull("cpPushMessageId")) {
                PushUtil.receive(messageObj.getLong("cpPushMessageId"), PushUtil.Receiver.XINGE.name().toLowerCase());
            }

        } catch (Exception e) {
            Log.e(TAG, "onTextMessage: ", e.getCause());
        }

    }
}
