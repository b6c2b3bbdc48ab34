package com.ralrolix.calltapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part, as Android would. Robolectric has created MainApplication;
 * this creates MainActivity from an Intent built from -Duri (its data), -Daction and -Dto (its
 * extras), resumes it, idles the main looper and prints the app's log.
 * mvn -B -q test -Dtest=Launch -Duri='calltapp://call?type=ring&caller=1001&...'
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        // Sends the app's log to standard output so the run prints it.
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (System.getProperty("uri") != null) {
            intent.setData(Uri.parse(System.getProperty("uri")));
        }
        // "to" is added only together with "action". Without -Daction neither extra is set.
        if (System.getProperty("action") != null) {
            intent.putExtra("action", System.getProperty("action"));
            intent.putExtra("to", System.getProperty("to"));
        }
        // Runs the lifecycle as the host would, up to resumed, before idling.
        Robolectric.buildActivity(MainActivity.class, intent).create().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
