/*
 * Exposes a React Native bridge module that lets JavaScript bring the main activity forward or
 * send the app to the home screen, read device and OS details, store and read string entries
 * through ACache, start an APK download, and switch the speakerphone and microphone. Asynchronous
 * methods answer through a Promise, while the methods marked blocking-synchronous return straight
 * to the JavaScript caller. The static helpers pullAppToTopView, pushAppToBackView and goToDesktop
 * accept any Context, so code outside the bridge can call them as well, and each one does nothing
 * when that context is null.
 */
package com.ralrolix.calltapp.react.module;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralrolix.calltapp.MainActivity;
import com.ralrolix.calltapp.utils.ACache;
import com.ralrolix.calltapp.utils.AppUtil;
import com.ralrolix.calltapp.utils.DownloadTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class CommonModule extends ReactContextBaseJavaModule {
    /**
     * Static, so every instance shares it; getLocation resolves whatever was last assigned here,
     * which is null until some code sets it.
     */
    public static String location;
    /**
     * File name the downloaded update is saved under, passed to DownloadTask together with the
     * directory JavaScript supplies.
     */
    public static final String APK_NAME = "callpass_android_update_version.apk";
    private static final String MODULE_NAME = "CommonModule";
    private static final String TAG = "CommonModule_TAG";

    public CommonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Kept in a field so the bridge methods can hand the same application context to ACache,
        // AppUtil and the static helpers.
        this.reactContext = reactContext;
    }
    private ReactContext reactContext;

    @ReactMethod
    public void pullAppToTop() {
        Log.d(TAG, "pullAppToTop: ");
        pullAppToTopView(reactContext);
    }

    @ReactMethod
    public void pushAppToBack() {
        pushAppToBackView(reactContext);
    }

    @ReactMethod
    public void getLocation(Promise promise){
        // Resolves with null when location was never set, and never rejects.
        promise.resolve(location);
    }

    @ReactMethod
    public void getDevice(Promise promise){
        // The result is Build.MANUFACTURER and Build.MODEL joined by a single space.
        promise.resolve(android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
    }

    @ReactMethod
    public void getOsVersion(Promise promise){
        promise.resolve(android.os.Build.VERSION.RELEASE);
    }

    @ReactMethod
    public void saveToken(String token) {
        // Always stored under the fixed key cpToken; an empty or null token is ignored, so any
        // earlier token stays in the cache.
        ACache mCache = ACache.get(reactContext);
        if(!TextUtils.isEmpty(token)){
            mCache.put("cpToken",token);
        }
    }

    @ReactMethod
    public void downloadApk(String apkUrl, String path){
        // Both the URL and the target directory must be non-empty; otherwise the call does nothing
        // and JavaScript receives no signal.
        if(!TextUtils.isEmpty(apkUrl) && !TextUtils.isEmpty(path)){
            //执行下载
            DownloadTask task = new DownloadTask(reactContext, APK_NAME, path);
            // The URL is the task's only argument, and DownloadTask handles progress and
            // completion from here.
            task.execute(apkUrl);
        }
    }

    @ReactMethod
    public void addCache(String key, String value){
        ACache mCache = ACache.get(reactContext);
        // Empty keys or values are dropped without an error, so writing an empty string cannot
        // clear an existing entry.
        if (mCache != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)){
            mCache.put(key, value);
        }
    }

    @ReactMethod
    public void getCache(String key,Promise promise){
        ACache mCache = ACache.get(reactContext);
        // Rejects with the code error in two cases: an empty key, or a key whose cached string is
        // missing or empty.
        if (mCache != null && !TextUtils.isEmpty(key)){
            String cache = mCache.getAsString(key);
            if (!TextUtils.isEmpty(cache)){
                promise.resolve(cache);
            }else {
                promise.reject("error", key + " 缓存不存在");
            }
        }else {
            promise.reject("error", "获取缓存时，键不能为空");
        }

    }

    @ReactMethod
    public void enableCheckAutoLaunch(){
        // Saved as the string "true" (and "false" in disableCheckAutoLaunch), so reading it back
        // with getCache gives a string, not a boolean.
        addCache("check_auto_launch", "true");
        AppUtil.checkAutoLaunchPermission();
    }

    @ReactMethod
    public void disableCheckAutoLaunch(){
        addCache("check_auto_launch", "false");
    }

    @ReactMethod
    public void openAppSettingPage(){
        AppUtil.openAppSettingPage(reactContext);
    }

    @ReactMethod
    public void goToDesktop(){
        goToDesktop(reactContext);
    }

    @ReactMethod
    public void toggleSpeaker(String cmd, Promise promise){
        AudioManager audioManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
        // A cmd of "on" or "off" in any letter case sets the speaker outright; any other value,
        // null included, flips the current state. Example: cmd "toggle" while the speaker is on
        // turns it off and resolves "off".
        if("on".equalsIgnoreCase(cmd) || "off".equalsIgnoreCase(cmd)){
            if("on".equalsIgnoreCase(cmd)){
                audioManager.setSpeakerphoneOn(true);
                promise.resolve("on");
            }else {
                audioManager.setSpeakerphoneOn(false);
                promise.resolve("off");
            }
        }else {
            boolean isSpeakerOn = audioManager.isSpeakerphoneOn();
            if(isSpeakerOn){
                audioManager.setSpeakerphoneOn(false);
                promise.resolve("off");
            }else {
                audioManager.setSpeakerphoneOn(true);
                promise.resolve("on");
            }
        }
    }

    @ReactMethod
    public void toggleMic(String cmd, Promise promise){
        AudioManager audioManager = (AudioManager) reactContext.getSystemService(Context.AUDIO_SERVICE);
        // Here "on" means the microphone is live, so it maps to setMicrophoneMute(false). An
        // unknown cmd flips the mute state, so a muted microphone is unmuted and the call resolves
        // "on".
        if("on".equalsIgnoreCase(cmd) || "off".equalsIgnoreCase(cmd)){
            if("on".equalsIgnoreCase(cmd)){
                audioManager.setMicrophoneMute(false);
                promise.resolve("on");
            }else if("off".equalsIgnoreCase(cmd)){
                audioManager.setMicrophoneMute(true);
                promise.resolve("off");
            }
        }else {
            boolean isMicMute = audioManager.isMicrophoneMute();
            if(isMicMute){
                audioManager.setMicrophoneMute(false);
                promise.resolve("on");
            }else {
                audioManager.setMicrophoneMute(true);
                promise.resolve("off");
            }
        }
    }



    /**
     * Blocking-synchronous: runs on the JavaScript thread and returns the value directly instead
     * of through a Promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getManufacture() {
        return AppUtil.getMobileType();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getSdkVersion(){
        return AppUtil.getSdkVersion();
    }

    /**
     * Declared blocking, so the JavaScript call waits until AppUtil has started the settings page
     * and then gets no value back.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void openSystemSettingPage(){
        AppUtil.openSystemSettingPage(reactContext);
    }


    @Override
    public String getName() {
        // JavaScript finds this module under this name in NativeModules.
        return MODULE_NAME;
    }

    public static void pullAppToTopView(Context context) {
        Log.d(TAG, "pullAppToTopView: ");
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
            // While the screen is off, two wake locks are taken for 10 * 1000 = 10000 ms each: a
            // full one that wakes the screen and a partial one that keeps the CPU running. Both
            // are released by their timeouts.
            boolean isScreenActive = powerManager.isScreenOn();
            if (!isScreenActive) {
                // 获取WakeLock，点亮屏幕
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyLock");
                //设置10秒的屏幕超时时间
                wakeLock.acquire(10 * 1000);
                PowerManager.WakeLock partialWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                partialWakeLock.acquire(10 * 1000);
            }
            // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already on top of its task
            // instead of stacking a new copy. NEW_TASK is needed because the context may not be an
            // Activity.
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    public static void pushAppToBackView(Context context) {
        if (context != null) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            // Sends the app home only while the keyguard is restricting input, that is, while the
            // device is locked; otherwise the call has no effect.
            boolean flag = km.inKeyguardRestrictedInputMode();
            if (flag) {
                goToDesktop(context);
            }
        }
    }

    public static void goToDesktop(Context context){
        if (context != null) {
            // Starting the HOME category intent brings up the launcher, which moves this app to
            // the background without finishing it.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        }
    }
}
