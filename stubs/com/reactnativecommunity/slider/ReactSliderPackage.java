// Stand-in for @react-native-community/slider's package: its native modules need React Native's engine, so this package has none here.
package com.reactnativecommunity.slider;

import com.facebook.react.shell.MainReactPackage;

public class ReactSliderPackage extends MainReactPackage {
}
