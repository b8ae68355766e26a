package com.syvanex.Nixplay;

import android.app.Application;

import com.elsadex.spa.RNFujifilmSPASDKPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.syvanex.reactlibrary.imagepicker.RNSyvanexImagepickerPackage;
import com.syvanex.reactlibrary.nixplaycore.RNNixplayCorePackage;

import ly.img.react_native.pesdk.RNPhotoEditorSDKPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's Application: its React Native host lists the packages whose modules JavaScript calls.
 */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new RNNixplayCorePackage(),
          new NixSharePackage(),
          new RNSyvanexImagepickerPackage(),
          new RNFujifilmSPASDKPackage(),
          new RNPhotoEditorSDKPackage()
      );
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
