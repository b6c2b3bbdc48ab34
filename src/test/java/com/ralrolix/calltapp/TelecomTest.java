package com.ralrolix.calltapp;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.ralrolix.calltapp.tm.AllcomCall;
import com.ralrolix.calltapp.tm.AllcomConnectionService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelecomTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearAccounts() {
        // Drops the phone accounts registered during the test.
        telecom().clearAccounts();
    }

    /**
     * Opens a live ring link. allowIncomingCall has the connection service make the Connection for
     * the pending call, and returns it.
     */
    private Connection ring() {
        startMain("calltapp://call?type=ring&caller=1001&callee=1002&callId=c1&currentTime=" + minutesAgo(0));
        return telecom().allowIncomingCall(telecom().getOnlyIncomingCall());
    }

    @Test
    public void outgoingCallIsHandedToMainActivityAsMakeCall() {
        AllcomConnectionService service = Robolectric.setupService(AllcomConnectionService.class);
        // This is null when the app has registered no phone account; the test accepts either.
        PhoneAccountHandle handle = telecom().getAllPhoneAccountHandles().isEmpty() ? null : telecom().getAllPhoneAccountHandles().get(0);
        Connection connection = service.onCreateOutgoingConnection(handle,
                new ConnectionRequest(handle, Uri.fromParts("tel", "1002", null), new Bundle()));

        // The outgoing Connection is disconnected at once; the call itself goes to MainActivity as
        // makeCall.
        assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("makeCall", started.getStringExtra("action"));
        assertEquals("1002", started.getStringExtra("to"));
    }

    @Test
    public void incomingCallAnsweredAndRejectedTellJs() {
        Connection connection = ring();
        assertEquals("1001", connection.getAddress().toString());
        connection.onAnswer();
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        // JS events log as "name data", and these events carry null data.
        assertTrue(jsEvents().contains("tm_answer null"));

        connection.onReject();
        assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
        // Rejecting also clears the service's current connection.
        assertNull(AllcomConnectionService.getConnection());
        assertTrue(jsEvents().contains("tm_hangup null"));
    }

    @Test
    public void hangupPushEndsTheCall() {
        Connection connection = ring();
        // A hangup push with the same callId c1 ends the ringing call.
        startMain("calltapp://call?type=hangup&caller=1001&callee=1002&callId=c1&currentTime=" + minutesAgo(0));

        assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
        assertTrue(jsEvents().contains("tm_hangup null"));
    }

    @Test
    public void publicCallsWorkOnAnEnabledAccount() {
        startMain(new Intent(Intent.ACTION_MAIN));
        AllcomCall call = AllcomCall.getInstance();
        PhoneAccountHandle handle = telecom().getAllPhoneAccountHandles().get(0);
        // The account is enabled before showTmPage places its call.
        telecom().enablePhoneAccount(handle, true);

        call.showTmPage("1001");
        Connection connection = telecom().allowIncomingCall(telecom().getOnlyIncomingCall());
        call.answerTm();
        assertEquals(Connection.STATE_ACTIVE, connection.getState());
        call.exitTmPage();
        assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
        assertNull(AllcomConnectionService.getConnection());

        Bundle extras = new Bundle();
        extras.putString("content", "{\"caller\":\"1003\",\"callId\":\"c3\",\"callee\":\"1002\"}");
        assertTrue(call.execute(AllcomCall.Action.RECEIVE_CALL, app, extras));
        assertEquals("1003", telecom().getLastIncomingCall().extras.getString("from"));
        // MUTE is not handled here, so execute returns false.
        assertFalse(call.execute(AllcomCall.Action.MUTE, app, extras));

        call.showTmManagerPage(app);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(TelecomManager.ACTION_CHANGE_PHONE_ACCOUNTS, page.getAction());
        // The settings page opens on the app's own account handle.
        assertEquals(handle, page.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }
}
