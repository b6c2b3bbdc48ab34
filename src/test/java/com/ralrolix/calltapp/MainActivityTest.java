package com.ralrolix.calltapp;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.ralrolix.calltapp.share.ShareActivity;

import com.ralrolix.calltapp.react.module.CommonModule;
import com.ralrolix.calltapp.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartCreatesTheReactHostWithTheAppsModules() {
        assertTrue(app instanceof MainApplication);
        startMain(new Intent(Intent.ACTION_MAIN));
        // ClientPushModule exists only when MainApplication lists MyReactPackage
        assertTrue(jsEvents().get(0).startsWith("pushToken {xgToken="));
    }

    @Test
    public void mainScreenStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        startMain(new Intent(Intent.ACTION_MAIN));

        // The main screen start registers exactly one phone account.
        assertEquals(1, telecom().getAllPhoneAccounts().size());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        String token = ACache.get(app).getAsString("xin_ge_token");
        // The first JS event carries the push token cached under xin_ge_token, with otherToken
        // null.
        assertEquals("pushToken {xgToken=" + token + ", otherToken=null}", jsEvents().get(0));

        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        // A location fix must end up in CommonModule.location as "latitude,longitude", here
        // "31.2,121.5".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31.2,121.5", CommonModule.location);

        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
    }

    @Test
    public void ringDeepLinkIsCachedAndAddsAnIncomingCall() throws Exception {
        // minutesAgo(0) puts the push inside the ring window, so it becomes an incoming call.
        startMain("calltapp://call?type=ring&caller=1001&callee=1002&callId=c1&cpPushMessageId=77&currentTime=" + minutesAgo(0));

        assertEquals("1001", telecom().getOnlyIncomingCall().extras.getString("from"));
        assertTrue(ACache.get(app).getAsString("notification").contains("\"callId\":\"c1\""));
        // The click is reported with cpPushMessageId sent as id.
        awaitRequest("cs-api/push/handle?id=77&type=click");
    }

    @Test
    public void ringOlderThanTwoMinutesIsAMissedCall() {
        // Three minutes old is past the two-minute window: no incoming call, only a missed-call
        // notification.
        startMain("calltapp://call?type=ring&caller=1001&callee=1002&callId=c1&currentTime=" + minutesAgo(3));

        assertTrue(telecom().getAllIncomingCalls().isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("未接来电：1001", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void makeCallExtrasAreCachedAndSentToJs() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("action", "makeCall").putExtra("to", "1002");
        startMain(intent);

        // The extras are cached as JSON and also sent to JS as a makeCall event.
        assertEquals("{\"to\":\"1002\"}", ACache.get(app).getAsString("makeCall"));
        assertTrue(jsEvents().contains("makeCall {to=1002}"));
    }

    @Test
    public void shareActivityStartsAsAShareTarget() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hi");
        // The manifest must make ShareActivity resolve for a text/plain ACTION_SEND.
        assertEquals(ShareActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof ReactRootView);
    }
}
