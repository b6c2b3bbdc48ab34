package com.ralrolix.calltapp;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ralrolix.calltapp.react.module.CommonModule;
import com.ralrolix.calltapp.utils.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import static com.ralrolix.calltapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CommonModule module;

    @Before
    public void startTheApp() {
        // The apk is written to external storage, so it has to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Runs AsyncTask work inline, so one looper idle completes the whole download.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startMain(new Intent(Intent.ACTION_MAIN));
        // Drops whatever the app start launched, so getNextStartedActivity sees only what the
        // download starts.
        shadowOf(app).clearNextStartedActivities();
        module = commonModule();
    }

    /** Downloads through the JS API from a server answering with the status and body given; returns what was started next. */
    private Intent download(int status, String body) throws Exception {
        HttpServer server = server(status, body);
        // The version given here appears in the progress dialog title.
        module.downloadApk(url(server) + "calltapp.apk", "2.0");
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void apkIsSavedAndItsInstallStarted() throws Exception {
        Intent install = download(200, "apk bytes");

        File apk = new File(Environment.getExternalStorageDirectory(), CommonModule.APK_NAME);
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), "utf-8"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载电话圈(2.0)", shadowOf(progress).getTitle().toString());
        // At the end the progress reads 100 and the dialog is dismissed.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries a file-provider URI with this authority, not a file path.
        assertEquals("com.ralrolix.calltapp.demo.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void aTaskThatHasRunCanDownloadAgain() throws Exception {
        HttpServer server = server(404, "not found");
        DownloadTask task = new DownloadTask(app, CommonModule.APK_NAME, "2.0");
        task.execute(url(server));
        shadowOf(Looper.getMainLooper()).idle();
        // Even a 404 starts something: the storage permission request.
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // An AsyncTask cannot be executed twice, yet redownload must still fetch again and start
        // an activity.
        task.redownload();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop(0);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadAsksForStoragePermission() throws Exception {
        Intent request = download(404, "not found");
        assertTrue(request.getComponent().getClassName().startsWith("com.yanzhenjie.permission"));
    }
}
