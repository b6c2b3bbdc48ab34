/*
 * Receives OPPO push service messages of three kinds: app, SptData and command messages, each
 * through its own overload of processMessage. Every overload lets the base PushService handle the
 * message first and then only logs its toString(). Nothing is parsed, cached or reported to
 * PushUtil here.
 */
package com.ralrolix.calltapp.xg.receiver;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class OppoMessageReceiver extends PushService {

    private static final String TAG = "OppoMessageReceiver_TAG";

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        Log.d(TAG, "processMessage: AppMessage " + appMessage.toString());
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        super.processMessage(context, sptDataMessage);
        Log.d(TAG, "processMessage: SptDataMessage " + sptDataMessage.toString());
    }

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        Log.d(TAG, "processMessage: CommandMessage " + commandMessage.toString());
    }
}
