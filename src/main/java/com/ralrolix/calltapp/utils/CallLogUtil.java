package com.ralrolix.calltapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import com.ralrolix.calltapp.listener.CallLogQueryListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads recent call log rows asynchronously and turns each into a JSON object for a
 * CallLogQueryListener.
 */
public class CallLogUtil {
    private String localNumber; // 本地号码
    private int maxNum;

    private static CallLogUtil mCallLogUtil;

    /**
     * The first call fixes localNumber and maxNum. Later calls return the same instance and ignore
     * their arguments.
     */
    public static CallLogUtil with(String localNumber, int maxNum) {
        if (mCallLogUtil == null) {
            synchronized (CallLogUtil.class) {
                mCallLogUtil = new CallLogUtil(localNumber, maxNum);
            }
        }
        return mCallLogUtil;
    }

    private CallLogQueryListener callLogQueryListener;

    public CallLogUtil(String localNumber, int maxNum) {
        this.localNumber = localNumber;
        this.maxNum = maxNum;
    }

    /**
     * The listener is kept on the shared instance, so results go to the listener from the most
     * recent call.
     */
    public void getCallLogs(Activity activity, CallLogQueryListener listener) {
        callLogQueryListener = listener;
        // Without READ_CALL_LOG this reports onFail right away and runs no query.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            //  没有读取通话记录权限
            if (callLogQueryListener != null) {
                callLogQueryListener.onFail();
            }
            return;
        }

        MyAsyncQueryhandler asyncQueryhandler = new MyAsyncQueryhandler(activity.getContentResolver());
        String[] projection = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION};
        // Newest first, so the maxNum cutoff keeps the most recent calls.
        asyncQueryhandler.startQuery(0, null, CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DATE + " DESC");
    }

    private class MyAsyncQueryhandler extends AsyncQueryHandler {

        public MyAsyncQueryhandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null or empty cursor reports onFail rather than an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                List<JSONObject> callLogList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String name, number, type, date, duration;
                    name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                    number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                    type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
                    date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
                    // DATE holds epoch milliseconds and is formatted in the device time zone. For
                    // example, "0" becomes "1970-01-01 00:00:00" in UTC.
                    date = getDate(date);
                    duration = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION));

                    // A row whose JSON building throws is dropped, and the loop goes on to the
                    // next row.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Types "1" (incoming) and "3" (missed) put the other party as caller and
                        // localNumber as destination. Every other type is treated as outgoing.
                        if ("1".equals(type) || "3".equals(type)) {
                            // 呼入（主叫未接）
                            jsonObject.put("callerNumber", number);
                            jsonObject.put("callerContact", name);
                            jsonObject.put("destNumber", localNumber);
                        } else {
                            // 呼出
                            jsonObject.put("destNumber", number);
                            jsonObject.put("calleeContact", name);
                            jsonObject.put("callerNumber", localNumber);
                        }
                        jsonObject.put("startTime", date);
                        jsonObject.put("billsec", duration);
                        callLogList.add(jsonObject);
                        // Stops at maxNum entries. With maxNum of 0 or less this never matches, so
                        // all rows are returned.
                        if (callLogList.size() == maxNum) {
                            break;
                        }
                    } catch (Exception ignore) {
                    }
                }
                callLogQueryListener.onSuccess(callLogList);
            } else {
                if (callLogQueryListener != null) {
                    callLogQueryListener.onFail();
                }
            }
            super.onQueryComplete(token, cookie, cursor);
        }
    }

    /**
     * Types other than "1", "2" and "3" give an empty string.
     */
    private String getType(String type) {
        String res = "";
        switch (type) {
            case "1": // 来电
                res = "呼入";
                break;
            case "2": // 拨出
                res = "呼出";
                break;
            case "3": // 未接
                res = "未接";
                break;
        }
        return res;
    }

    private String getDate(String date) {
        Date date1 = new Date(Long.parseLong(date));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date1);
    }
}
