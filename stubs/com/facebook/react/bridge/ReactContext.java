// Stand-in for React Native's ReactContext. A JS module here is the JS side's stand-in: each call on it
// is written to the log under the tag ReactNativeJS, since no JS engine runs.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Never throws, unlike React Native's, which throws before a JS instance exists.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Log.i("ReactNativeJS", TextUtils.join(" ", args));
                        return null;
                    }
                }));
    }
}
