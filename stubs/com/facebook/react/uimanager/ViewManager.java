// Stand-in for React Native's ViewManager (only named by ReactPackage).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
