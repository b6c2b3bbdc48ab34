// Stand-in for React Native's ReactNativeHost: creates the React context once, with the native modules
// of every package. The JS engine and the bundle are not here, so no JS runs.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactApplicationContext mReactContext;
    private final List<NativeModule> mNativeModules = new ArrayList<>();

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * React Native's host has no such method; here the context is built synchronously, once.
     */
    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                mNativeModules.addAll(reactPackage.createNativeModules(mReactContext));
            }
        }
        return mReactContext;
    }
}
