/*
 * Runs a React Native screen that renders the JavaScript component registered as CalltAppShare.
 */
package com.ralrolix.calltapp.share;

import com.facebook.react.ReactActivity;

import javax.annotation.Nullable;

public class ShareActivity extends ReactActivity {

    @Nullable
    @Override
    protected String getMainComponentName() {
        return "CalltAppShare";
    }
}
