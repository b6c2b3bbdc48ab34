/*
 * Saves displayed XG notifications as rows in the notification table through one shared database
 * helper. getInstance must be called first; it builds the helper once from the application
 * context, so the caller's activity is not held.
 */
package com.ralrolix.calltapp.xg.common;

import android.content.ContentValues;
import android.content.Context;

import com.ralrolix.calltapp.xg.po.XGNotification;

/**
 * 保存已展示的信鸽通知
 */
public class NotificationService {

    private static NotificationService instance;
    private final DBOpenHelper dbOpenHelper;

    private NotificationService(Context context) {
        dbOpenHelper = new DBOpenHelper(context.getApplicationContext());
    }

    public static synchronized NotificationService getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationService(context);
        }
        return instance;
    }

    public void save(XGNotification notification) {
        ContentValues values = new ContentValues();
        values.put("msg_id", notification.getMsg_id());
        values.put("title", notification.getTitle());
        values.put("content", notification.getContent());
        values.put("notificationActionType", notification.getNotificationActionType());
        values.put("activity", notification.getActivity());
        values.put("update_time", notification.getUpdate_time());
        dbOpenHelper.getWritableDatabase().insert(DBOpenHelper.TABLE_NAME, null, values);
    }
}
