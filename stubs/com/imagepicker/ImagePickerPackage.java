// Stand-in for react-native-image-picker's package: its native modules need React Native's engine, so this package has none here.
package com.imagepicker;

import com.facebook.react.shell.MainReactPackage;

public class ImagePickerPackage extends MainReactPackage {
}
