package com.syvanex.reactlibrary.imagepicker.interfaces;

/**
 * Receives the progress and outcome of one video trim.
 */
public interface TrimVideoListener {

  void onProgress(double progress);

  void onFinishTrim(String outputPath);

  void onCancel();

  void onError(String message);
}
