// Stand-in for Tencent XG push's registration result.
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;
    private final String otherPushToken;

    public XGPushRegisterResult(String token, String otherPushToken) {
        this.token = token;
        this.otherPushToken = otherPushToken;
    }

    public String getToken() {
        return token;
    }

    public String getOtherPushToken() {
        return otherPushToken;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + token + ", otherPushToken=" + otherPushToken + "]";
    }
}
