// Stand-in for react-native-incall-manager's package: its native modules need React Native's engine, so this package has none here.
package com.zxcpoiu.incallmanager;

import com.facebook.react.shell.MainReactPackage;

public class InCallManagerPackage extends MainReactPackage {
}
