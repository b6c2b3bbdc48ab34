// Stand-in for react-native-contacts' package: its native modules need React Native's engine, so this package has none here.
package com.rt2zz.reactnativecontacts;

import com.facebook.react.shell.MainReactPackage;

public class ReactNativeContacts extends MainReactPackage {
}
