// Stand-in for React Native's ReactActivityDelegate: makes the root view, sets it as content and has
// the application's ReactNativeHost create the React context with its native modules (no JS engine runs).
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    /**
     * Never starts the named component, as React Native's delegate would.
     */
    protected void onCreate(Bundle savedInstanceState) {
        mActivity.setContentView(createRootView());
        ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactContext();
    }
}
