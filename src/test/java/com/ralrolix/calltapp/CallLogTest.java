package com.ralrolix.calltapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.ralrolix.calltapp.listener.CallLogQueryListener;
import com.ralrolix.calltapp.utils.CallLogUtil;
import com.ralrolix.calltapp.utils.CallUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /** The phone's call log and contacts: one contact, Alice at 1001. */
    public static class PhoneProvider extends ContentProvider {
        private final SQLiteDatabase calls = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Untyped columns. SQLite rejects inserted values whose keys do not match these names.
            calls.execSQL("CREATE TABLE calls (name, number, type, date, duration, new)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Contact lookups reach the same provider. The number is read from the first selection
            // argument, and only 1001 resolves to a name.
            if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
                // Each row holds one value, so a lookup must ask for exactly one column.
                MatrixCursor contacts = new MatrixCursor(projection);
                if ("1001".equals(args[0])) {
                    contacts.addRow(new Object[]{"Alice"});
                }
                return contacts;
            }
            return calls.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            calls.insert("calls", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private List<JSONObject> logs;
    private boolean failed;

    @Before
    public void installPhoneProvider() {
        PhoneProvider provider = new PhoneProvider();
        provider.onCreate();
        // Both authorities point at one instance, so written calls and contact-name lookups share
        // the same data.
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
    }

    private void query(int maxNum) {
        new CallLogUtil("1002", maxNum).getCallLogs(activity, new CallLogQueryListener() {
            @Override
            public void onSuccess(List<JSONObject> callLogs) {
                logs = callLogs;
            }

            @Override
            public void onFail() {
                failed = true;
            }
        });
        // The answer arrives asynchronously. Idle up to 100 rounds of 20 ms (2 s of looper time)
        // until either callback sets its field.
        for (int i = 0; i < 100 && logs == null && !failed; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    @Test
    public void callsAreWrittenWithTheContactsNameAndListedUpToN() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
        // A duration of 30 here must come back as billsec "30", with the contact name filled in
        // from the lookup.
        CallUtil.newCallLog(activity, "1001", 30, CallLog.Calls.INCOMING_TYPE, 1);
        query(10);
        JSONObject alice = logs.get(0);
        assertEquals("Alice", alice.getString("callerContact"));
        assertEquals("1001", alice.getString("callerNumber"));
        assertEquals("1002", alice.getString("destNumber"));
        assertEquals("30", alice.getString("billsec"));

        CallUtil.newCallLog(activity, "1003", 5, CallLog.Calls.OUTGOING_TYPE, 0);
        CallUtil.newCallLog(activity, "1004", 0, CallLog.Calls.MISSED_TYPE, 1);
        // Reset so the wait loop polls for the new answer instead of stopping at once on the old
        // list.
        logs = null;
        query(2);
        // Three calls are stored, but a limit of 2 caps the list.
        assertEquals(2, logs.size());
    }

    @Test
    public void withoutPermissionNothingIsWrittenAndTheQueryFails() {
        CallUtil.newCallLog(activity, "1001", 30, CallLog.Calls.INCOMING_TYPE, 1);
        // Without permission the write inserts nothing and requests the permission with request
        // code 1000.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        query(10);
        assertTrue(failed);
    }

    @Test
    public void anEmptyCallLogFails() {
        shadowOf(activity).grantPermissions(Manifest.permission.READ_CALL_LOG);
        query(10);
        assertTrue(failed);
    }
}
