// Stand-in for react-native-fs' package: its native modules need React Native's engine, so this package has none here.
package com.rnfs;

import com.facebook.react.shell.MainReactPackage;

public class RNFSPackage extends MainReactPackage {
}
