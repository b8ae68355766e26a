/*
 * Registers the upload bridge with React Native. Each createNativeModules call builds one new
 * RNNixplayCoreModule bound to the given context, and the package supplies no view managers, so it
 * adds no native UI.
 */
package com.syvanex.reactlibrary.nixplaycore;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNNixplayCorePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(new RNNixplayCoreModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
