/*
 * Supplies the telecom Connection objects for calls on the app's PhoneAccount and keeps the latest
 * incoming one in a static field that AllcomCall reads and clears. Incoming connections report
 * answer and hang-up to JavaScript as the ClientPushModule events tm_answer and tm_hangup, and
 * clear the static reference once they end. Outgoing requests are not carried by telecom: the
 * connection is disconnected at once, and MainActivity is opened with a makeCall action and the
 * dialed address.
 */
package com.ralrolix.calltapp.tm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;

import com.ralrolix.calltapp.MainActivity;
import com.ralrolix.calltapp.react.module.ClientPushModule;

@TargetApi(23)
public class AllcomConnectionService extends ConnectionService {

    private static String TAG = "AllcomConnectionService";
    /**
     * Only one call is tracked; each new incoming connection replaces the earlier reference.
     */
    private static Connection conn;


    public static Connection getConnection() {
        return conn;
    }

    public static void deinitConnection() {
        conn = null;
    }

    @Override
    public Connection onCreateIncomingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {

        Connection connection = new Connection() {
            @Override
            public void onAnswer() {
                setActive();
                Bundle extras = this.getExtras();
                if (extras == null) {
                    Log.e(TAG, "there is no extras in connection");
                }
                // The payload is null, so JavaScript learns only that the call was answered from
                // the system UI, not which call it was.
                ClientPushModule.sendEventToJs("tm_answer", null);
            }

            @Override
            public void onReject() {
                ClientPushModule.sendEventToJs("tm_hangup", null);
                // REJECTED marks a declined ringing call, unlike the LOCAL cause used on hang-up,
                // although both send the same tm_hangup event.
                setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
                destroy();
                conn = null;
            }

            @Override
            public void onAbort() {
                super.onAbort();
            }

            @Override
            public void onDisconnect() {
                ClientPushModule.sendEventToJs("tm_hangup", null);
                setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                destroy();
                conn = null;
            }
        };
        // The request extras are the Bundle given to addNewIncomingCall, so its from value becomes
        // the shown address; from must be present, since Uri.parse needs a non-null string.
        connection.setAddress(Uri.parse(request.getExtras().getString("from")), TelecomManager.PRESENTATION_ALLOWED);
        // Marks the call as VoIP, so telecom uses communication audio mode instead of the cellular
        // in-call mode.
        connection.setAudioModeIsVoip(true);
        // Stored before returning so exitTmPage, answerTm and endCall in AllcomCall can reach this
        // connection.
        conn = connection;
        connection.setExtras(request.getExtras());
        return connection;
    }

    @Override
    public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount, ConnectionRequest request) {

        Connection connection = new Connection() {
            @Override
            public void onAnswer() {
                super.onAnswer();
            }

            @Override
            public void onReject() {
                super.onReject();
            }

            @Override
            public void onAbort() {
                super.onAbort();
            }

            @Override
            public void onDisconnect() {
                setDisconnected(new DisconnectCause(DisconnectCause.LOCAL));
                destroy();
                conn = null;
            }

            @Override
            public void onStateChanged(int state) {
                if (state == STATE_DIALING) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 500);
                }
            }
        };

        // 立即断开此连接，改由 MainActivity 发起呼叫
        connection.onDisconnect();

        // The scheme-specific part of a tel: address is the dialed number; for example, tel:1002
        // gives 1002, which MainActivity receives as the to extra.
        String displayName = request.getAddress().getSchemeSpecificPart();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("action", "makeCall");
        intent.putExtra("to", displayName);
        startActivity(intent);
        return connection;
    }
}
