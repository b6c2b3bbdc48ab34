/*
 * Listens for the screen-off broadcast and, when it arrives, stops ringing and vibration through
 * CallUtil; any other broadcast action is ignored.
 */
package com.ralrolix.calltapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrolix.calltapp.utils.CallUtil;

/**
 * 锁屏广播接收器：屏幕关闭时停止响铃和振动
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            CallUtil.stopRingAndVibrator();
        }
    }
}
