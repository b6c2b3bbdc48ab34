/*
 * Activity delegate that passes the activity and main component name straight to React Native's
 * default delegate and adds no behaviour.
 */
package com.ralrolix.calltapp.react;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;

import javax.annotation.Nullable;

public class MyReactActivityDelegate extends ReactActivityDelegate {

    public MyReactActivityDelegate(Activity activity, @Nullable String mainComponentName) {
        super(activity, mainComponentName);
    }
}
