// Stand-in for react-native-video's package: its native modules need React Native's engine, so this package has none here.
package com.brentvatne.react;

import com.facebook.react.shell.MainReactPackage;

/**
 * Unlike react-native-video's package, this adds no video view manager either.
 */
public class ReactVideoPackage extends MainReactPackage {
}
