package com.ralrolix.calltapp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralrolix.calltapp.utils.ACache;
import com.ralrolix.calltapp.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.Collections;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void autoLaunchDialogIsSkippedOnceTurnedOff() {
        // The stored value is the string "false", not a boolean, and with it the start must show
        // no dialog.
        ACache.get(app).put("check_auto_launch", "false");
        startMain(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void autoLaunchDialogOpensTheVendorsPage() {
        // The manufacturer picks the settings page. For Xiaomi the positive button must open the
        // com.miui.securitycenter package and store "false" so the dialog is not shown again.
        ShadowBuild.setManufacturer("Xiaomi");
        startMain(new Intent(Intent.ACTION_MAIN));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the work posted by the click runs before the cache and the started activity are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("false", ACache.get(app).getAsString("check_auto_launch"));
        assertEquals("com.miui.securitycenter", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // Any manufacturer not recognised falls back to this app's details page in system
        // settings.
        ShadowBuild.setManufacturer("other");
        AppUtil.requestAutoLaunchPermission();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.ralrolix.calltapp", page.getDataString());
    }

    @Test
    public void appIsRunningWhenItsProcessIsInTheForeground() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        // Named after the package so the foreground check finds this app's own process.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        activityManager.setTasks(Collections.singletonList(task));
        activityManager.setProcesses(Collections.singletonList(process));
        assertTrue(AppUtil.isAppRunning(app));

        // Only the importance changes here. A cached process counts as not running, and a null
        // context gives false.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        assertFalse(AppUtil.isAppRunning(app));
        assertFalse(AppUtil.isAppRunning(null));
    }
}
