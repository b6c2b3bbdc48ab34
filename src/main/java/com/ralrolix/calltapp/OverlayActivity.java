/*
 * Shows a full-screen call overlay, even over the lock screen, and keeps it in step with
 * call-state broadcasts. onCreate publishes the activity to MessageReceiver and registers a fresh
 * MsgReceiver for two actions. It sets window flags, wakes the screen if it is off, and then shows
 * the OverlayFragment, either reused by tag or built from the intent extras. Each broadcast stores
 * its "callstatus" in the static CALL_STATUS and passes the status and "content" to the fragment.
 * onDestroy clears the static references and unregisters the receiver.
 */
package com.ralrolix.calltapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.WindowManager;

import com.ralrolix.calltapp.xg.receiver.MessageReceiver;

public class OverlayActivity extends Activity {
    /**
     * Static, so a receiver left by an earlier instance can be dropped by the next onCreate;
     * unregistering through a different activity throws, which the try blocks catch and log.
     */
    private static MsgReceiver callStatusReceiver;


    private static final String TAG = OverlayActivity.class.getSimpleName();
    private OverlayFragment callFragment;

    /**
     * Call state codes: -1 before any call and 0 to 6 for later states. CALL_STATUS holds the most
     * recent one for the whole process.
     */
    public static int ADCallStateInit = -1;
    public static int ADCallStatePending = 0;
    public static int ADCallStateConnecting = 1;
    public static int ADCallStateConnected = 2;//连接成功
    public static int ADCallStateEnded = 3;//正常结束
    public static int ADCallStateEndedWithFailure = 4;//失败 连接失败，被拒绝或者咋忙碌
    public static int ADCallStateEndedUnanswered = 5;//未接接通
    public static int ADCallStateRing = 6;//振铃


    public static int CALL_STATUS = ADCallStateInit;

    private enum FragmentType {
        OVERLAY("overlay");

        private String tag;

        FragmentType(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    public static void changeCallStatus(int status) {

        OverlayActivity.CALL_STATUS = status;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestroy]");
        super.onDestroy();
        // Clears the shared reference so MessageReceiver no longer reaches a destroyed activity.
        MessageReceiver.OVERLAY_ACTIVITY = null;
        if (callStatusReceiver != null) {
            try {
                unregisterReceiver(callStatusReceiver);
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
        callStatusReceiver = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        MessageReceiver.OVERLAY_ACTIVITY = this;
        try {
            if (callStatusReceiver != null) {
                unregisterReceiver(callStatusReceiver);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        callStatusReceiver = new MsgReceiver();
        // Matches two actions: this class's canonical name and
        // "com.ralrolix.calltapp.SendBroadcast".
        IntentFilter filter = new IntentFilter(OverlayActivity.class.getCanonicalName());
        filter.addAction("com.ralrolix.calltapp.SendBroadcast");

        try {
            registerReceiver(callStatusReceiver, filter);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //点亮屏幕
        boolean isScreenOn = powerManager.isScreenOn();
        Log.e(TAG, "screen on................................." + isScreenOn);
        if (!isScreenOn) {
            // Only when the screen is off: the bright lock with ACQUIRE_CAUSES_WAKEUP turns the
            // screen on, and the partial lock keeps the CPU running. Both time out after 10000 ms,
            // which is 10 s, so no release call is needed.
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyLock");
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(10000);
        }

        // After recreation the FragmentManager restores the fragment under its tag, so it is
        // reused instead of rebuilt from the extras.
        Fragment fragment = getFragmentManager().findFragmentByTag(FragmentType.OVERLAY.getTag());

        if (fragment == null) {
            Intent intent = getIntent();
            boolean callback = intent.getBooleanExtra("callback", false);
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            // With "callback" true, customContent is ignored and null is passed.
            if (callback) {
                callFragment = OverlayFragment.newInstance(callback, title, content, null);
            } else {
                String customContent = intent.getStringExtra("customContent");
                callFragment = OverlayFragment.newInstance(callback, title, content, customContent);
            }
            fragment = callFragment;
        } else {
            callFragment = (OverlayFragment) fragment;
        }
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.replace(android.R.id.content, fragment, FragmentType.OVERLAY.getTag());
        fragmentTransaction.commit();
    }

    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "callstatus" counts as ADCallStatePending (0). The receiver runs on the
            // main thread, as onCreate does, so callFragment is already set here.
            int status = intent.getIntExtra("callstatus", ADCallStatePending);
            OverlayActivity.changeCallStatus(status);
            String content = intent.getStringExtra("content");
            callFragment.updateCallStatus(status, content);
        }
    }
}
