package com.ralrolix.calltapp;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;

import com.ralrolix.calltapp.utils.CallUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ringPlayer is a private static field. Reading it by reflection shows whether stopping
     * released it back to null.
     */
    private static MediaPlayer ringPlayer() throws Exception {
        Field field = CallUtil.class.getDeclaredField("ringPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(null);
    }

    @Test
    public void ringAndVibrateStopWhenTheScreenGoesOff() throws Exception {
        // Robolectric needs media info for the default ringtone URI before it can play it: 3000 ms
        // long, prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Starting the main screen registers the screen-off receiver that stops the ringing.
        startMain(new Intent(Intent.ACTION_MAIN));

        CallUtil.ringAndVibrator(app);
        assertTrue(ringPlayer().isPlaying());
        assertTrue(shadowOf(vibrator).isVibrating());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ringPlayer());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void localNotificationOpensTheApp() {
        // The call with a null context posts nothing, so exactly one notification must exist
        // afterwards.
        CallUtil.localNotification(null, "电话圈", "ignored");
        CallUtil.localNotification(app, "电话圈", "未接来电：1001");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("电话圈", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
