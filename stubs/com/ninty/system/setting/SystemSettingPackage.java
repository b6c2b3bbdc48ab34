// Stand-in for react-native-system-setting's package: its native modules need React Native's engine, so this package has none here.
package com.ninty.system.setting;

import com.facebook.react.shell.MainReactPackage;

public class SystemSettingPackage extends MainReactPackage {
}
