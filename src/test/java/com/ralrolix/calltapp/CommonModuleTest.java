package com.ralrolix.calltapp;

import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

import com.ralrolix.calltapp.react.module.CommonModule;
import com.ralrolix.calltapp.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CommonModule module = commonModule();

    /**
     * Runs one JS-facing method and returns the rejection message if it failed, otherwise the
     * resolved value.
     */
    private Object answer(String method, String arg) {
        Answer answer = new Answer();
        switch (method) {
            case "getCache": module.getCache(arg, answer); break;
            case "toggleSpeaker": module.toggleSpeaker(arg, answer); break;
            case "toggleMic": module.toggleMic(arg, answer); break;
            case "getLocation": module.getLocation(answer); break;
            case "getDevice": module.getDevice(answer); break;
            // Any other name, null included, falls through to getOsVersion.
            default: module.getOsVersion(answer);
        }
        return answer.error != null ? answer.error : answer.value;
    }

    @Test
    public void cacheIsAddedAndReadBackOrRejected() {
        module.addCache("k", "v");
        // An empty value counts as absent: reading it back fails with the same message as a
        // missing key.
        module.addCache("empty", "");
        assertEquals("v", answer("getCache", "k"));
        assertEquals("empty 缓存不存在", answer("getCache", "empty"));
        assertEquals("missing 缓存不存在", answer("getCache", "missing"));
        // An empty key is rejected with its own message before any lookup.
        assertEquals("获取缓存时，键不能为空", answer("getCache", ""));
    }

    @Test
    public void speakerAndMicAreSetOrToggled() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("on", answer("toggleSpeaker", "on"));
        assertTrue(audio.isSpeakerphoneOn());
        // "toggle" flips the current state, and the answer is the new state: on becomes off.
        assertEquals("off", answer("toggleSpeaker", "toggle"));
        assertFalse(audio.isSpeakerphoneOn());

        // The answer reports the microphone, not the mute flag, so "off" means muted.
        assertEquals("off", answer("toggleMic", "off"));
        assertTrue(audio.isMicrophoneMute());
        // A null argument toggles, just as "toggle" does.
        assertEquals("on", answer("toggleMic", null));
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void deviceOsLocationAndToken() {
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, answer("getDevice", null));
        assertEquals(Build.VERSION.RELEASE, answer("getOsVersion", null));
        assertEquals(Build.MANUFACTURER, module.getManufacture());
        // Must equal the SDK level this test runs under.
        assertEquals(35, module.getSdkVersion());
        CommonModule.location = "31.2,121.5";
        assertEquals("31.2,121.5", answer("getLocation", null));

        module.saveToken("cp1");
        // An empty token is ignored and leaves the earlier one in place.
        module.saveToken("");
        assertEquals("cp1", ACache.get(app).getAsString("cpToken"));
    }

    @Test
    public void settingsPagesAndMovingTheApp() {
        module.openAppSettingPage();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.ralrolix.calltapp", page.getDataString());
        module.openSystemSettingPage();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        module.pullAppToTop();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        module.goToDesktop();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Outside restricted input mode nothing starts. Once the keyguard is in that mode, the
        // home screen opens.
        module.pushAppToBack();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        module.pushAppToBack();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void autoLaunchCheckIsTurnedOffAndOn() {
        // The start shows the first auto-launch dialog. Enabling the check again must show a new
        // one.
        startMain(new Intent(Intent.ACTION_MAIN));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        module.disableCheckAutoLaunch();
        assertEquals("false", ACache.get(app).getAsString("check_auto_launch"));

        module.enableCheckAutoLaunch();
        assertEquals("true", ACache.get(app).getAsString("check_auto_launch"));
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }
}
