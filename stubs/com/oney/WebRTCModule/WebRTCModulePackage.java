// Stand-in for react-native-webrtc's package: its native modules need React Native's engine, so this package has none here.
package com.oney.WebRTCModule;

import com.facebook.react.shell.MainReactPackage;

public class WebRTCModulePackage extends MainReactPackage {
}
