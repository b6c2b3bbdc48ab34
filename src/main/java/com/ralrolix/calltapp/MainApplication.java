/*
 * Application class that serves React Native to the app's activities. It builds one
 * ReactNativeHost per process with developer support off, so the packaged JS bundle is used. That
 * host lists every native package whose modules and views JavaScript can use, and ReactActivity
 * reaches it through getReactNativeHost. On process start it starts crash reporting and then
 * SoLoader.
 */
package com.ralrolix.calltapp;

import android.app.Application;

import cl.json.RNSharePackage;

import com.alinz.parkerdan.shareextension.SharePackage;
import com.ralrolix.calltapp.react.MyReactPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.imagepicker.ImagePickerPackage;
import com.ninty.system.setting.SystemSettingPackage;
import com.oney.WebRTCModule.WebRTCModulePackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.rnfs.RNFSPackage;
import com.rt2zz.reactnativecontacts.ReactNativeContacts;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.tencent.bugly.crashreport.CrashReport;
import com.zxcpoiu.incallmanager.InCallManagerPackage;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created once with the Application and reused for every activity.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {

            return false;
        }

        @Override
        protected String getJSMainModuleName() {
            // Both of these overrides return the base-class defaults unchanged.
            return super.getJSMainModuleName();
        }

        @Nullable
        @Override
        protected String getBundleAssetName() {
            return super.getBundleAssetName();
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Each package adds native modules or view managers; MainReactPackage supplies the
            // core set and MyReactPackage the app's own modules. A module is visible to JavaScript
            // only if its package is listed here.
            return Arrays.<ReactPackage>asList(
                    new RNGestureHandlerPackage()
                    , new ReactVideoPackage()
                    , new MainReactPackage()
                    , new RNSharePackage()
                    , new SharePackage()
                    , new SystemSettingPackage()
                    , new ImagePickerPackage()
                    , new ReactSliderPackage()
                    , new InCallManagerPackage()
                    , new WebRTCModulePackage()
                    , new ReactNativeContacts()
                    , new MyReactPackage()
                    , new RNFSPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first, so failures later in start-up are captured; the last
        // argument turns debug mode off.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // SoLoader must be ready before React Native loads its native libraries; false means no
        // exopackage.
        SoLoader.init(this, false);
    }
}
