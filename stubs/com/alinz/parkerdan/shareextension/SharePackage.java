// Stand-in for react-native-share-extension's package: its native modules need React Native's engine, so this package has none here.
package com.alinz.parkerdan.shareextension;

import com.facebook.react.shell.MainReactPackage;

public class SharePackage extends MainReactPackage {
}
