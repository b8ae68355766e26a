/*
 * Registers the native module with React Native. The bridge calls createNativeModules with the
 * application context and gets a single RNFujifilmSPASDKModule, and no view managers are provided.
 */
package com.elsadex.spa;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNFujifilmSPASDKPackage implements ReactPackage {

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
        new RNFujifilmSPASDKModule(reactContext)
    );
  }

}
