package com.ralrolix.calltapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrolix.calltapp.utils.NotificationUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * The content is parsed as JSON. Its caller, callee and callId go into the reject request.
     */
    private static final String CALL = "{\"caller\":\"1001\",\"callee\":\"1002\",\"callId\":\"c1\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startTheApp() {
        startMain(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * With callback true the buttons report through a callAction event instead of notifyApp.
     */
    private OverlayActivity overlay(boolean callback, String title, String content) {
        Intent intent = new Intent("com.ralrolix.calltapp.OverlayActivity").putExtra("callback", callback)
                .putExtra("title", title).putExtra("content", content);
        return Robolectric.buildActivity(OverlayActivity.class, intent).setup().get();
    }

    @Test
    public void acceptTellsJs() {
        OverlayActivity activity = overlay(false, "来电", CALL);
        // After five seconds with no answer, both buttons must be laid out and visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.findViewById(R.id.accept).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.reject).getHeight() > 0);
        activity.findViewById(R.id.accept).performClick();
        assertEquals("notifyApp {title=来电, content=" + CALL + ", customContent=null, action=accept}", lastJsEvent());
        shadowOf(Looper.getMainLooper()).idle();
        // The timer starts at accept and shows h:m:s without padding, so one tick reads 0:0:1.
        assertEquals("0:0:1", ((TextView) activity.findViewById(R.id.timer)).getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        overlay(true, "来电", CALL).findViewById(R.id.accept).performClick();
        assertEquals("callAction {accept=true}", lastJsEvent());
    }

    @Test
    public void rejectReportsToTheCallService() throws Exception {
        OverlayActivity activity = overlay(false, "来电", CALL);
        activity.findViewById(R.id.reject).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(lastJsEvent().endsWith("action=reject}"));
        awaitRequest("cs-api/calls/operation/reject?caller=1001&callee=1002&callId=c1");
        // The rejected call's id is recorded under last_reject_call_id.
        assertEquals("c1", XinGePush.CACHE_MAP.get("last_reject_call_id"));

        overlay(true, "来电", CALL).findViewById(R.id.reject).performClick();
        assertEquals("callAction {accept=false}", lastJsEvent());
    }

    @Test
    public void hangupCloseAndNoAnswerCloseTheScreen() {
        // Content that is not JSON is shown as is.
        OverlayActivity activity = overlay(false, "来电", "text shown as is");
        assertEquals("text shown as is", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        activity.findViewById(R.id.hangup).performClick();
        assertTrue(lastJsEvent().endsWith("action=hangup}"));

        overlay(false, "来电", CALL).findViewById(R.id.close).performClick();
        assertTrue(lastJsEvent().endsWith("action=close}"));

        activity = overlay(false, "来电", CALL);
        // No answer closes the screen after 30 s: still open at 29 s, closed by 31 s with action
        // noanswer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        assertTrue(lastJsEvent().endsWith("action=noanswer}"));
    }

    @Test
    public void connectedModeTogglesMuteAndSpeaker() {
        // The title "connected" opens the in-talk controls and hides accept.
        OverlayActivity activity = overlay(true, "connected", null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.intalk).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.accept).getVisibility());

        View mute = activity.findViewById(R.id.mute);
        // The mute button starts with the unmute drawable. Each click swaps the drawable and
        // reports the action to JS.
        assertEquals(R.drawable.unmute, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.mute, shadowOf(mute.getBackground()).getCreatedFromResId());
        assertEquals("notifyApp {title=microphone, content=null, customContent=null, action=mute}", lastJsEvent());

        View speaker = activity.findViewById(R.id.speaker);
        speaker.performClick();
        assertEquals(R.drawable.speak_on, shadowOf(speaker.getBackground()).getCreatedFromResId());
        assertTrue(lastJsEvent().endsWith("action=speaker}"));
    }

    @Test
    public void statusBroadcastsUpdateTheTextAndAHangupPushClosesIt() throws Exception {
        OverlayActivity activity = overlay(false, "来电", CALL);
        // A callstatus broadcast replaces the content text with the status name.
        app.sendBroadcast(new Intent("com.ralrolix.calltapp.SendBroadcast").putExtra("callstatus", OverlayActivity.ADCallStateConnected));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected", ((TextView) activity.findViewById(R.id.content)).getText().toString());

        // A hangup push with the current time closes the open overlay.
        NotificationUtil.handle(app, new JSONObject("{\"type\":\"hangup\",\"caller\":\"1001\",\"currentTime\":\"" + minutesAgo(0) + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(lastJsEvent().endsWith("action=hangup}"));

        // Even when recreated from an empty intent, the overlay still follows status broadcasts.
        activity = Robolectric.buildActivity(OverlayActivity.class, new Intent()).setup().recreate().get();
        app.sendBroadcast(new Intent("com.ralrolix.calltapp.SendBroadcast").putExtra("callstatus", OverlayActivity.ADCallStatePending));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pending", ((TextView) activity.findViewById(R.id.content)).getText().toString());
    }
}
