// Stand-in for react-native-gesture-handler's package: its native modules need React Native's engine, so this package has none here.
package com.swmansion.gesturehandler.react;

import com.facebook.react.shell.MainReactPackage;

public class RNGestureHandlerPackage extends MainReactPackage {
}
