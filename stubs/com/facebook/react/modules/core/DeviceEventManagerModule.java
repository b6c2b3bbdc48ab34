// Stand-in for React Native's DeviceEventManagerModule: RCTDeviceEventEmitter is the JS side's event
// emitter; ReactContext.getJSModule writes each emitted event and its data to the log (tag ReactNativeJS).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {

        void emit(String eventName, Object data);
    }
}
