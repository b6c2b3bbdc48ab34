/*
 * Handles incoming VoIP calls through the Android telecom framework. A lazily created singleton
 * registers a call-provider PhoneAccount bound to AllcomConnectionService, then turns push
 * messages into telecom incoming calls, hang-ups or missed-call notifications. initialize has to
 * run first, because only it sets telecomManager and phoneAccountHandle, and receiveCall uses
 * both. Pushes flow from handlePush into receiveCall or endCall, where resolveBundle copies
 * caller, callee and callId from JSON into the Bundle passed to addNewIncomingCall, which the
 * service reads later. The live Connection is static state in AllcomConnectionService, and the
 * answer, exit and end paths read or clear it there.
 */
package com.ralrolix.calltapp.tm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import com.ralrolix.calltapp.OverlayActivity;
import com.ralrolix.calltapp.utils.CallUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@TargetApi(23)
public class AllcomCall {

    private final String TAG = "allcom_call_tag";
    private final String APP_NAME = "电话圈";
    /**
     * Gates logLog output; it starts true, and enableLog and disableLog switch it.
     */
    private boolean log = true;
    public static final String EXTRA_INCOMING_CALL_INTENT = "KEY_PHONE_ACCOUNT";
    public static final String DIRECT_CALL = "directCall";
    /**
     * Caller recorded by resolveBundle for the most recent incoming call.
     */
    private String from;
    private String fromName;
    private String to;
    private String toName;
    private String callId;
    /**
     * Set by initialize and reused by every later telecom call; it stays null below Android N,
     * because initialize returns early there.
     */
    private PhoneAccountHandle phoneAccountHandle;
    private PhoneAccount phoneAccount;
    private TelecomManager telecomManager;
    /**
     * Format expected for the push field currentTime; a value that fails to parse is only logged,
     * and the call still goes on to ring.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private AllcomCall() {
    }

    public enum Action {
        RECEIVE_CALL,
        CONNECT_CALL,
        END_CALL,
        MUTE,
        UNMUTE,
        SPEAKER_OFF,
        SPEAKER_ON
    }

    /**
     * Initialization-on-demand holder: the JVM creates the instance when IodhAllcomCall is first
     * loaded, which gives one instance per process without explicit locking.
     */
    public static AllcomCall getInstance() {
        return IodhAllcomCall.ALLCOM_CALL;
    }

    private static class IodhAllcomCall {
        private static final AllcomCall ALLCOM_CALL = new AllcomCall();

    }

    public void initialize(Context context) {
        // Does nothing below Android N. Registration is skipped once the stored handle maps to an
        // enabled account, so repeated calls after setup cost only one lookup.
        if (!available()) {
            return;
        }
        if (!availableAccount()) {
            logLog("initialize");
            phoneAccountHandle = new PhoneAccountHandle(new ComponentName(context, AllcomConnectionService.class), APP_NAME);
            telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            phoneAccount = PhoneAccount.builder(phoneAccountHandle, APP_NAME)
                    .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER)
                    .build();
            telecomManager.registerPhoneAccount(phoneAccount);
            PhoneAccount tempAcc = telecomManager.getPhoneAccount(phoneAccountHandle);
            tempAcc.isEnabled();
        }
    }


    public void showTmManagerPage(Context context) {
        if (!available()) {
            return;
        }
        // Opens the system screen where the user enables or disables calling accounts, with the
        // extra pointing at this app's handle; canUse stays false until that account is enabled.
        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
        // A failure to start the activity is swallowed and only an empty message is logged.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            logLog("");
        }
    }

    public void showTmPage(String from) {
        try {
            // Starts an incoming call that carries only a from extra and skips resolveBundle; it
            // does nothing unless canUse passes and telecomManager exists, and exceptions are
            // logged, not thrown.
            if (canUse()) {
                if (telecomManager != null) {
                    Bundle extras = new Bundle();
                    extras.putString("from", from);
                    telecomManager.addNewIncomingCall(phoneAccountHandle, extras);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showTmPage: ", e.getCause());
        }
    }

    public void exitTmPage() {
        try {
            if (canUse()) {
                // Disconnects the stored connection with cause LOCAL, destroys it and clears the
                // shared static, so later calls find no connection.
                Connection conn = AllcomConnectionService.getConnection();
                if (conn != null) {
                    DisconnectCause disconnectCause = new DisconnectCause(DisconnectCause.LOCAL);
                    conn.setDisconnected(disconnectCause);
                    conn.destroy();
                    AllcomConnectionService.deinitConnection();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "hideTmPage: ", e.getCause());
        }

    }

    public void answerTm() {
        try {
            if (canUse()) {
                Connection conn = AllcomConnectionService.getConnection();
                if (conn != null) {
                    // Moves the call to the active state without sending tm_answer, because only
                    // the connection's own onAnswer sends that event.
                    conn.setActive();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "answerTm: ", e.getCause());
        }
    }


    public void handlePush(Context context, final String title, final String content, final String customContent) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("customContent", customContent);
        // content must be a JSON string holding type, currentTime and caller; if any of them is
        // missing, getString throws, the outer catch logs it and nothing else happens.
        if (content != null) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String type = jsonObject.getString("type");
                String currentTime = jsonObject.getString("currentTime");
                String caller = jsonObject.getString("caller");
                // A ring or sring push older than 120 seconds becomes a missed-call notification
                // instead of a ring. Example: a currentTime 121 s in the past gives 121000 ms,
                // which is above 120000, so no call is raised.
                if ("sring".equals(type) || "ring".equals(type)) {
                    if (currentTime != null && !currentTime.isEmpty()) {
                        try {
                            Date date = sdf.parse(currentTime);
                            long time = date.getTime();
                            if ((System.currentTimeMillis() - time) > 120 * 1000) {
                                // 已经过去两分钟 不进行响铃
                                CallUtil.localNotification(context, APP_NAME, "未接来电：" + caller);
                                return;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "处理推送消息异常");
                        }
                    }
                }

                // Type matching from here on ignores case, while the age check above matches only
                // the lowercase values. shangup ends the call only while it is still ringing and
                // leaves an answered call alone; hangup ends any current call.
                if ("shangup".equalsIgnoreCase(type)) {
                    Connection connection = getConnect();
                    if (connection != null) {
                        int state = connection.getState();
                        if (state == Connection.STATE_RINGING) {
                            endCall(context, bundle);
                            return;
                        }
                    }
                } else if ("hangup".equalsIgnoreCase(type)) {
                    endCall(context, bundle);
                    return;
                } else if ("ring".equalsIgnoreCase(type)) {
                    // A CALL_STATUS equal to ADCallStateRing means a ringing page is already
                    // shown, so a repeated ring push is dropped.
                    int callStatus = OverlayActivity.CALL_STATUS;
                    if (callStatus == OverlayActivity.ADCallStateRing) {
                        Log.d("show_ring_page", "正在振铃页面，不再重复振铃");
                        return;
                    }
                    receiveCall(context, bundle);
                    return;
                }else if ("sring".equalsIgnoreCase(type)) {
                    int callStatus = OverlayActivity.CALL_STATUS;
                    if (callStatus == OverlayActivity.ADCallStateRing) {
                        Log.d("show_ring_page", "正在振铃页面，不再重复振铃");
                        return;
                    }
                    // sring rings only when the app process is not in the foreground; otherwise
                    // the push is ignored.
                    if(!isAppRunning(context)){
                        receiveCall(context, bundle);
                    }
                    return;
                }
            } catch (Exception e) {
                logLog("处理推送消息异常");
                logLog(e.getMessage());
            }

        }

    }

    public boolean execute(Action a, Context context, Bundle extras) {
        // Returns true for the three call actions handled here; MUTE, UNMUTE and the speaker
        // actions fall through and return false without doing anything.
        switch (a) {
            case RECEIVE_CALL:
                receiveCall(context, extras);
                return true;
            case CONNECT_CALL:
                connectCall(context, extras);
                return true;
            case END_CALL:
                endCall(context, extras);
                return true;
        }
        return false;
    }

    private void receiveCall(Context context, Bundle extras) {
        logLog("receive call");
        // resolveBundle has to run before addNewIncomingCall, because the service builds the call
        // address from the from extra it puts into this Bundle.
        resolveBundle(extras);
        screenOn(context);
        telecomManager.addNewIncomingCall(phoneAccountHandle, extras);
    }

    private void connectCall(Context context, Bundle extras) {
        logLog("connect call");
    }

    private void endCall(Context context, Bundle extras) {
        logLog("end call");
        Connection conn = AllcomConnectionService.getConnection();
        if (conn != null) {
            // The incoming connection's onDisconnect sends tm_hangup to JavaScript, destroys the
            // connection and clears the static reference.
            conn.onDisconnect();
        }

        // 挂断的时候回到桌面
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean flag = km.inKeyguardRestrictedInputMode();
        // The launcher is opened only while the keyguard restricts input, so an unlocked device
        // stays where it is.
        if (context != null && flag) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(homeIntent);
        }

    }

    private void logLog(String message) {
        if (log) {
            Log.d(TAG, message);
        }
    }

    private void resolveBundle(Bundle extras) {
        // Two input shapes: a message JSON string, used when content is absent, or a content JSON
        // string otherwise. getString throws on a missing key, so every field after the first
        // missing one stays unset; in the message branch, from then falls back to the raw message
        // text.
        if (extras != null) {
            String content = extras.getString("content");
            String message = extras.getString("message");
            if (content == null && message != null) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String _callId = jsonObject.getString("callId");
                    if (_callId != null && !_callId.trim().isEmpty()) {
                        extras.putString("callId", _callId);
                    }
                    String _caller = jsonObject.getString("caller");
                    if (_caller != null && !_caller.trim().isEmpty()) {
                        extras.putString("caller", _caller);
                        from = _caller;
                        extras.putString("from", _caller);
                    } else {
                        from = message;
                        extras.putString("from", message);
                    }
                    String _callee = jsonObject.getString("callee");
                    if (_callee != null && !_callee.trim().isEmpty()) {
                        extras.putString("callee", _callee);
                    }
                } catch (Exception e) {
                    from = message;
                    extras.putString("from", message);
                    logLog("解析 bundle 异常");
                    logLog(e.getMessage());
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String caller = jsonObject.getString("caller");
                    // A non-empty from already in the Bundle overrides the JSON caller for the
                    // from extra and field, while the caller extra still takes the JSON value.
                    // Example: content {"caller":"1001","callId":"c1","callee":"1002"} with no
                    // from extra sets from and caller to 1001, callId to c1 and callee to 1002.
                    String f = extras.getString("from");
                    if (f != null && !f.trim().isEmpty()) {
                        caller = f;
                    }
                    from = caller;
                    if (caller != null && !caller.trim().isEmpty()) {
                        extras.putString("from", caller);
                    }
                    String _callId = jsonObject.getString("callId");
                    if (_callId != null && !_callId.trim().isEmpty()) {
                        extras.putString("callId", _callId);
                    }
                    String _caller = jsonObject.getString("caller");
                    if (_caller != null && !_caller.trim().isEmpty()) {
                        extras.putString("caller", _caller);
                    }
                    String _callee = jsonObject.getString("callee");
                    if (_callee != null && !_callee.trim().isEmpty()) {
                        extras.putString("callee", _callee);
                    }
                } catch (Exception e) {
                    logLog("解析 bundle 异常");
                    logLog(e.getMessage());
                }
            }

        }
    }


    private void screenOn(Context context) {
        try {
            if (context != null) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps
                // it lit for the normal timeout after the immediate release, so no lock stays
                // held.
                PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE, "SimpleTimer");
                mWakeLock.acquire();
                mWakeLock.release();
            } else {
                logLog("context is null, can not screen on");
            }
        } catch (Exception e) {
            Log.e(TAG, "screen on error");
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 判断应用是否在前台
     */
    private boolean isAppRunning(Context context) {
        if (context == null) {
            return false;
        }
        // Looks for the process whose name equals the package name, ignoring case, and returns
        // true only when its importance is IMPORTANCE_FOREGROUND; a null context, an empty list or
        // no match all give false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null || processes.size() <= 0) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equalsIgnoreCase(context.getPackageName())) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    logLog("前台运行");
                    return true;
                } else {
                    logLog("后台运行");
                    return false;
                }
            }
        }
        return false;
    }

    public void enableLog() {
        this.log = true;
    }

    public void disableLog() {
        this.log = false;
    }

    public boolean available() {
        // The telecom path is limited to Android N (API 24) and later, even though the class is
        // annotated for API 23.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return true;
        } else {
            return false;
        }
    }

    public boolean availableAccount() {
        // Before initialize the handle is null and this returns false; after it, the result is
        // true only when telecom still knows the account and it is enabled.
        if (phoneAccountHandle == null) return false;
        PhoneAccount tempAcc = telecomManager.getPhoneAccount(phoneAccountHandle);
        return tempAcc != null && tempAcc.isEnabled();
    }

    public boolean canUse() {
        return available() && availableAccount();
    }


    public Connection getConnect() {
        return AllcomConnectionService.getConnection();
    }
}
