// Stand-in for Xiaomi push's base receiver: the SDK calls these callbacks; it is not here, so nothing
// arrives by broadcast and the callbacks are called directly.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Ignores intents, unlike Xiaomi's receiver, which dispatches them below.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
