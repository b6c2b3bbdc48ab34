package com.ralrolix.calltapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ralrolix.calltapp.MainActivity;
import com.ralrolix.calltapp.R;
import com.ralrolix.calltapp.XinGePush;

import org.json.JSONObject;

/**
 * Static helpers for call side effects. The ring player and vibrator are shared static state
 * between the start and stop calls.
 */
public class CallUtil {
    private static final String TAG = "CallUtilTag";
    public static final String CALLPASSTOKEN    = "CALLPASSTOKEN";

    private static MediaPlayer ringPlayer; // 响铃
    private static Vibrator vibrator;   // 振动


    /**
     * 记录到系统通话记录
     *
     * @param number 呼叫号码
     */
    public static void newCallLog(Activity activity, String number, int duration, int callType, int callNew) {
        // A null activity or an empty number only logs and writes nothing.
        if (activity == null || TextUtils.isEmpty(number)) {
            DebugUtil.debug(TAG, "newCallLog: activity, 号码不能为空");
            return;
        }
        // Without both permissions this requests them with code 1000 and returns. Nothing is
        // written now, so the caller must call again after the grant.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG}, 1000);
            return;
        }

        String name = "";
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";

        // 查询
        ContentResolver resolver = activity.getContentResolver();
        // The number must match the stored contact number exactly. Otherwise no row is found and
        // name stays "".
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, new String[]{number}, null);
        if (cursor.getCount() > 0) {
            int nameIndex = cursor.getColumnIndex(projection[0]);
            // When several contacts match, the name from the first row is used.
            cursor.moveToFirst();
            name = cursor.getString(nameIndex);
        }
        cursor.close();

        // 写入
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.NUMBER, number);
        // The entry is stamped with the current time, not the call's start time.
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.TYPE, callType);
        values.put(CallLog.Calls.NEW, callNew);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * 拒绝来电
     *
     * @param callerNumber 主叫(来电)号码，主动发起通话的一方
     * @param calleeNumber 被叫号码，接收通话的一方
     * @param callID       订阅唯一标识
     */
    public static void rejectCall(Context context, String callerNumber, String calleeNumber, String callID) {
        // Strips an "@..." suffix, so "1001@host" becomes "1001". A leading "@" at index 0 is kept
        // because indexOf must be greater than 0.
        if (callerNumber!=null&&callerNumber.indexOf("@")>0){
            callerNumber = callerNumber.substring(0,callerNumber.indexOf("@"));
        }
        if (calleeNumber!=null&&calleeNumber.indexOf("@")>0){
            calleeNumber = calleeNumber.substring(0,calleeNumber.indexOf("@"));
        }
        String cpToken = XinGePush.CACHE_MAP.get(CALLPASSTOKEN);
        ACache aCache = ACache.get(context);
        // The token from XinGePush.CACHE_MAP wins. ACache is read only when that token is null or
        // empty.
        if (cpToken==null||cpToken.isEmpty()){
            cpToken = aCache.getAsString(CALLPASSTOKEN);
        }
        // Values are inserted into the query string as given, without encoding.
        String url = String.format("https://callservice.example/cs-api/calls/operation/reject?caller=%s&callee=%s&callId=%s&token=%s", callerNumber, calleeNumber, callID, cpToken);
        DebugUtil.debug(TAG, "rejectCall: caller=" + callerNumber + ", callee=" + calleeNumber + ", callId=" + callID);
        // Runs on the thread pool with no callback, so the reply is not examined here.
        ThreadPoolUtil.execute(new HttpThread(null, url, HttpRequest.Method.GET, null));
    }

    /**
     * 本地通知
     */
    public static void localNotification(Context context, String title, String text) {
        if (context == null) {
            Log.w(TAG, "context 参数为 null，不能通知");
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.myphone_icon_167);

        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        //设置默认提示 需要震动权限
        builder.setDefaults(Notification.DEFAULT_ALL);
        // 点击通知打开主页 activity
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and flags 0 mean every notification opens MainActivity through the same
        // PendingIntent.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
        Notification n = builder.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL; //在通知栏上点击此通知后自动清除此通知
        // A random id from 0 to 10000 keeps successive notifications from usually replacing one
        // another. Two that draw the same id still do.
        manager.notify((int) Math.round(Math.random() * 10000), n); // 每个通知应该有不同的 id，否则后面的通知会覆盖前面的
    }

    /**
     * 信鸽推送通知反馈给服务器
     *
     * @param notification 推送内容 (JSON)
     */
    public static void feedbackNotification(Context context, String notification) {
        // Null or blank payloads are ignored.
        if (notification == null || notification.trim().isEmpty()) return;
        // Parse errors, or a missing "callee" or "callerNumber", are caught and logged, and no
        // feedback is sent.
        try {
            ACache aCache = ACache.get(context);
            // This reads the "cpToken" key, which is separate from the CALLPASSTOKEN key that
            // rejectCall uses.
            String cpToken = aCache.getAsString("cpToken");
            if (TextUtils.isEmpty(cpToken)) {
                Log.w(TAG, "feedbackNotification: cpToken is null, feedback fail");
                return;
            }
            JSONObject jsonObject = new JSONObject(notification);
            String type = null;
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
            // Only "ring" and "sring" are acknowledged. Any other type, or no type, sends nothing.
            if ("ring".equals(type) || "sring".equals(type)) { // 响铃或结束响铃反馈已收到状态
                // "from" carries the callee and "to" carries callerNumber.
                String url = String.format("%s?cpToken=%s&from=%s&to=%s&message=%s&command=%s", "https://callservice.example/cs-api/common/verto/message/notification/feedback",
                        cpToken, jsonObject.getString("callee"), jsonObject.getString("callerNumber"), "verto_call_command", "android_notified");
                DebugUtil.debug(TAG, "feedback: from=" + jsonObject.getString("callee") + ", to=" + jsonObject.getString("callerNumber"));
                ThreadPoolUtil.execute(new HttpThread(null, url, HttpRequest.Method.POST, null));
            }
        } catch (Exception e) {
            Log.e(TAG, "feedbackNotification: ", e.getCause());
        }
    }

    /**
     * …… 响铃……
     *
     * @param context Main Activity Context
     */
    public static void ring(Context context) {
        try {
            initRingPlayer(context);
            // Starting only when not already playing makes repeated ring calls harmless. Looping
            // keeps the sound going until stopRing.
            if (ringPlayer != null && !ringPlayer.isPlaying()) ringPlayer.start();
        } catch (Exception e) {
            Log.e(TAG, "playRingTone: ", e.getCause());
        }
    }

    /**
     * …… 停止响铃……
     */
    public static void stopRing() {
        try {
            // The player is released and set to null, so the next ring creates a fresh one.
            if (ringPlayer != null) {
                ringPlayer.stop();
                ringPlayer.reset();
                ringPlayer.release();
                ringPlayer = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stopRing: ", e.getCause());
        }
    }

    /**
     * …… 振动……
     *
     * @param context Main Activity Context
     */
    public static void vibrator(Context context) {
        try {
            initVibrator(context);
            if (vibrator != null) {
                // The pattern is off 300 ms, on 300, off 300, on 1500. Repeat index 0 loops this
                // 2400 ms cycle until stopVibrator.
                long[] pattern = {300, 300, 300, 1500}; // 停止 开启 停止 开启
                vibrator.vibrate(pattern, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "vibrator: ", e.getCause());
        }
    }

    /**
     * …… 停止振动……
     */
    public static void stopVibrator() {
        // The vibrator reference is kept, so later vibrator calls reuse it.
        if (vibrator != null) vibrator.cancel();
    }

    /**
     * …… 响铃加振动……
     */
    public static void ringAndVibrator(Context context) {
        ring(context);
        vibrator(context);
    }

    /**
     * ……停止响铃和振动——
     */
    public static void stopRingAndVibrator() {
        stopRing();
        stopVibrator();
    }

    /**
     * init ring player
     */
    private static void initRingPlayer(Context context) {
        // The player is created once and reused until stopRing releases it. A null context leaves
        // it null, so ring does nothing.
        if (context != null && ringPlayer == null) {
            ringPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            ringPlayer.setLooping(true);
        }
    }

    /**
     * init vibrator
     *
     * @param context main activity context
     */
    private static void initVibrator(Context context) {
        if (context != null && vibrator == null)
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
