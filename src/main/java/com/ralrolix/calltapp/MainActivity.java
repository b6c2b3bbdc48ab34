/*
 * Hosts the React Native screen named "calltapp" and turns call links and launch extras into work
 * for the app. On creation it lights the screen and shows over the lock screen. It then caches the
 * call fields from the intent's data URI through NotificationUtil, caches any "makeCall" request,
 * and starts location. It also sets up AllcomCall and the push token, and listens for screen-off.
 * onNewIntent swaps in the new intent, so the following onResume reads it. onResume passes the URI
 * values to NotificationUtil.handle and sends "makeCall" to JavaScript. onDestroy releases
 * location and the receiver.
 */
package com.ralrolix.calltapp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.ralrolix.calltapp.map.LocationUtil;
import com.ralrolix.calltapp.react.MyReactActivityDelegate;
import com.ralrolix.calltapp.react.module.ClientPushModule;
import com.ralrolix.calltapp.tm.AllcomCall;
import com.ralrolix.calltapp.utils.AppUtil;
import com.ralrolix.calltapp.utils.NotificationUtil;
import com.ralrolix.calltapp.utils.PushUtil;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.json.JSONObject;

public class MainActivity extends ReactActivity {

    private static final String TAG = "MainActivity_TAG";
    /**
     * Static handles to the running activity, both set at the start of onCreate; onDestroy sets
     * mainActivityContext back to null.
     */
    public static MainActivity mainActivity;
    public static Context mainActivityContext;

    /**
     * Built lazily in onCreate; onDestroy stops it, destroys it and nulls it, so a later onCreate
     * starts a new one.
     */
    private LocationUtil locationUtil;

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The anonymous delegate only replaces the root view with the gesture-handler root view,
        // which the gesture handler library needs to receive touch events.
        return new MyReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JavaScript side, or no screen is
        // mounted.
        return "calltapp";
    }

    /**
     * Starts null and getSharedfiles returns it unchanged, so callers must handle null.
     */
    public WritableArray sharedfiles = null;

    public ReadableArray getSharedfiles() {
        return sharedfiles;
    }


    /**
     * One instance, created with the activity, so the same object is passed to registerReceiver
     * and unregisterReceiver.
     */
    private ScreenReceiver screenReceiver = new ScreenReceiver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.w(TAG, "Life cycle: onCreate");
        mainActivityContext = this;
        mainActivity = this;

        //点亮屏幕并在锁屏上显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // The data URI carries call fields as query parameters, and only the non-empty ones are
        // copied into the cached JSON. For example, ?type=x&caller=100 caches
        // {"type":"x","caller":"100"}. The URI key for the park slot is the lowercase "parkslot".
        Uri uri = getIntent().getData();
        if (uri != null) {
            String type = uri.getQueryParameter("type");
            String caller = uri.getQueryParameter("caller");
            String callee = uri.getQueryParameter("callee");
            String callId = uri.getQueryParameter("callId");
            String inboundId = uri.getQueryParameter("inboundId");
            String parkSlot = uri.getQueryParameter("parkslot");
            String currentTime = uri.getQueryParameter("currentTime");
            try {
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(type)){
                    jsonObject.put("type", type);
                }
                if (!TextUtils.isEmpty(caller)){
                    jsonObject.put("caller", caller);
                }
                if (!TextUtils.isEmpty(callee)){
                    jsonObject.put("callee", callee);
                }
                if (!TextUtils.isEmpty(callId)){
                    jsonObject.put("callId", callId);
                }
                if (!TextUtils.isEmpty(inboundId)){
                    jsonObject.put("inboundId", inboundId);
                }
                if (!TextUtils.isEmpty(parkSlot)){
                    jsonObject.put("parkslot", parkSlot);
                }
                if (!TextUtils.isEmpty(currentTime)){
                    jsonObject.put("currentTime", currentTime);
                }
                NotificationUtil.cacheNotification(this, jsonObject);

            } catch (Exception e) {
                Log.e(TAG, "onCreate: ", e.getCause());
            }
            Log.d(TAG, "onCreate: params = " + uri.getQuery());

            // The id is parsed as a long, so a non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            String messageId = uri.getQueryParameter("cpPushMessageId");
            if (!TextUtils.isEmpty(messageId)) {
                // 智能推送应用内打开信息统计
                PushUtil.handle(Long.parseLong(messageId), PushUtil.HandleType.CLICK.name().toLowerCase());
            }
        }
        // Here the request is only cached. onResume also sends it to JavaScript and then clears
        // it. Nothing happens when "to" is empty.
        if (getIntent().hasExtra("action")) {
            if ("makeCall".equals(getIntent().getStringExtra("action"))) {
                String to = getIntent().getStringExtra("to");
                if (!TextUtils.isEmpty(to)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("to", to);
                        NotificationUtil.cacheMakeCall(this, jsonObject);
                    } catch (Exception e) {
                    }


                }
            }
        }


        if (locationUtil == null) {
            locationUtil = new LocationUtil();
        }
        // Uses the application context, so the location helper does not hold this activity.
        locationUtil.initLocation(getApplicationContext());
        locationUtil.startLocation();

        AllcomCall.getInstance().initialize(this);


        AppUtil.checkAutoLaunchPermission();

        ClientPushModule.registerPushToken(getApplicationContext());


        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();


    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.w(TAG, "Life cycle: onResume");

        // Reads whatever intent is current: the launch intent, or the one set in onNewIntent.
        // Missing parameters reach NotificationUtil.handle as null. This differs from onCreate,
        // which drops empty values.
        Uri uri = getIntent().getData();
        if (uri != null) {
            NotificationUtil.handle(this,
                    uri.getQueryParameter("type"),
                    uri.getQueryParameter("caller"),
                    uri.getQueryParameter("callee"),
                    uri.getQueryParameter("callId"),
                    uri.getQueryParameter("inboundId"),
                    uri.getQueryParameter("parkslot"),
                    uri.getQueryParameter("currentTime"));
            Log.d(TAG, "onResume: params = " + uri.getQuery());

            String messageId = uri.getQueryParameter("cpPushMessageId");
            if (!TextUtils.isEmpty(messageId)) {
                // 智能推送应用内打开信息统计
                PushUtil.handle(Long.parseLong(messageId), PushUtil.HandleType.CLICK.name().toLowerCase());
            }
        }

        if (getIntent().hasExtra("action")) {
            if ("makeCall".equals(getIntent().getStringExtra("action"))) {
                String to = getIntent().getStringExtra("to");
                if (!TextUtils.isEmpty(to)) {
                    // The extras are then overwritten with "", so on the next resume hasExtra is
                    // still true but "to" is empty, and the event is not sent twice.
                    WritableMap jsonObject = Arguments.createMap();
                    jsonObject.putString("to", to);
                    ClientPushModule.sendEventToJs("makeCall", jsonObject);
                    getIntent().putExtra("action", "");
                    getIntent().putExtra("to", "");
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.w(TAG, "Life cycle: onNewIntent");
        // Without setIntent, getIntent would keep returning the original launch intent, and
        // onResume would act on stale data.
        setIntent(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("main_activity_result", String.format("requestCode: %d, resultCode: %d, data: %s", requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.w(TAG, "Life cycle: onDestroy");
        mainActivityContext = null;

        // Order is stop, then destroy, then null.
        if (locationUtil != null) {
            locationUtil.stopLocation();
            locationUtil.destroyLocation();
            locationUtil = null;
        }

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on registerReceiver having run in onCreate.
        unregisterReceiver();


    }


    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Only screen-off is watched; this broadcast is delivered only to receivers registered at
        // runtime, which is why it is done in code.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
    }


    private void unregisterReceiver() {
        unregisterReceiver(screenReceiver);
    }


}
