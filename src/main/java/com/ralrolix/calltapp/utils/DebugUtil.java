package com.ralrolix.calltapp.utils;

import android.util.Log;

public class DebugUtil {

    /**
     * Compile-time switch. While true, every debug call is written to logcat.
     */
    public static final boolean STATUS = true;

    /**
     * debug log
     * @param tag TAG
     * @param msg 消息
     */
    public static void debug(String tag, String msg){
        if (STATUS) Log.d(tag, msg);
    }
}
