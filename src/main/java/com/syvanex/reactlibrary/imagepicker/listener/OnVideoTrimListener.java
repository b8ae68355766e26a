package com.syvanex.reactlibrary.imagepicker.listener;

import android.net.Uri;

import com.syvanex.reactlibrary.imagepicker.callback.ExportCallback;
import com.syvanex.reactlibrary.imagepicker.interfaces.TrimVideoListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.concurrent.Future;

/**
 * Hands a trimmed video back to the export callback as the asset's result, with the item options
 * (including the "meta" map) merged in; progress and failures go to the same callback.
 */
public class OnVideoTrimListener implements TrimVideoListener {

  private final String path;
  private final int index;
  private final WritableMap itemOptions;
  private final ExportCallback callback;
  private final Future cancelable;
  private final ReactApplicationContext reactContext;

  public OnVideoTrimListener(String path, int index, WritableMap itemOptions, ExportCallback callback,
      Future cancelable, ReactApplicationContext reactContext) {
    this.path = path;
    this.index = index;
    this.itemOptions = itemOptions;
    this.callback = callback;
    this.cancelable = cancelable;
    this.reactContext = reactContext;
  }

  @Override
  public void onProgress(double progress) {
    callback.progressCallback(path, index, (float) progress);
  }

  @Override
  public void onFinishTrim(String outputPath) {
    File trimmed = new File(outputPath);
    WritableMap newItem = Arguments.createMap();
    newItem.merge(itemOptions);
    newItem.putString("fullFilePath", Uri.fromFile(trimmed).toString());
    newItem.putDouble("fileSize", trimmed.length());
    newItem.putString("fileName", trimmed.getName());
    callback.nextCallback(newItem, index);
  }

  @Override
  public void onCancel() {
    callback.errorCallback(path, index, new Error("trim cancelled"));
  }

  @Override
  public void onError(String message) {
    callback.errorCallback(path, index, new Error(message));
  }
}
