// Stand-in for Tencent XG push's manager: the XG server is not here, so registration answers at once
// with a token made from this device's id and the app's package.
package com.tencent.android.tpush;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes((context.getPackageName() + deviceId).getBytes()).toString().replace("-", "");
        callback.onSuccess(token, 0);
    }
}
