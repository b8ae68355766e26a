/*
 * Registers the video trimmer with React Native. createNativeModules returns a single
 * RNVideoTrimmerModule built from the app context, and createViewManagers returns an empty list,
 * so the package adds no native views.
 */
package com.syvanex.reactlibrary.videotrimmer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNVideoTrimmerPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new RNVideoTrimmerModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
