// Stand-in for React Native's NativeModule.
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
