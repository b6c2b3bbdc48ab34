// Stand-in for react-native-share's package: its native modules need React Native's engine, so this package has none here.
package cl.json;

import com.facebook.react.shell.MainReactPackage;

public class RNSharePackage extends MainReactPackage {
}
