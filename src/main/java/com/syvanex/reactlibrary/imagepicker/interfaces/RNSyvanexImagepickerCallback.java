package com.syvanex.reactlibrary.imagepicker.interfaces;

import com.facebook.react.bridge.WritableMap;

/**
 * Receives the outcome of exporting one asset: the result map, progress, or an error.
 */
public interface RNSyvanexImagepickerCallback {

  void nextCallback(WritableMap map, int index);

  void progressCallback(String fileName, int index, float progressCount);

  void errorCallback(String filename, int index, Throwable throwable);
}
