/*
 * Registers this app's two native modules with React Native and supplies no custom views.
 */
package com.ralrolix.calltapp.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralrolix.calltapp.react.module.ClientPushModule;
import com.ralrolix.calltapp.react.module.CommonModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MyReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Creating ClientPushModule here also stores the React context it uses for sending events.
        // Events sent before this runs are dropped.
        return Arrays.<NativeModule>asList(new CommonModule(reactContext), new ClientPushModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
