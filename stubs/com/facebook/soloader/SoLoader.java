// Stand-in for SoLoader: the real one only loads React Native's native libraries, which are not here.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
