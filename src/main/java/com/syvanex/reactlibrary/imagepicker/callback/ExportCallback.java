/*
 * Collects per-item export results and relays progress, errors and item taps to JavaScript through
 * RCTDeviceEventEmitter events. It also drives a shared queue of BackgroundExecutor tasks one at a
 * time. After each next or error callback it removes the head task, which has just finished, and
 * either starts the new head or, when the queue is empty, calls completedCallback. That call emits
 * "RNSyvanexImagepicker-completed" with copies of the collected maps and resolves the promise with
 * the collected array. The caller must start the first task itself, and the cancel flag set
 * through setCancelled stops nextCallback from recording or advancing.
 */
package com.syvanex.reactlibrary.imagepicker.callback;

import com.syvanex.reactlibrary.imagepicker.interfaces.RNSyvanexImagepickerCallback;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.concurrent.LinkedBlockingDeque;

import life.knowledge4.videotrimmer.utils.BackgroundExecutor;

/**
 * Export callback implementation
 */
public class ExportCallback implements RNSyvanexImagepickerCallback {

  /**
   * Collects each item map passed to nextCallback in arrival order; completedCallback emits copies
   * of it and resolves the promise with it.
   */
  private WritableArray responses = new WritableNativeArray();
  private ReactApplicationContext reactContext;
  private float total;
  private Promise promise;
  private boolean isCancelled;
  /**
   * Shared queue whose head is the task now running: each finish removes it and starts the next
   * one.
   */
  private LinkedBlockingDeque<BackgroundExecutor.Task> tasks;

  /**
   * Leaves total, promise and tasks unset, so completion, progress and queue handling need the
   * five-argument constructor.
   */
  public ExportCallback(ReactApplicationContext reactContext) {

    this.reactContext = reactContext;
  }

  public ExportCallback(ReactApplicationContext reactContext, float total, Promise promise, boolean isCancelled, LinkedBlockingDeque<BackgroundExecutor.Task> tasks) {

    this.reactContext = reactContext;
    this.total = total;
    this.promise = promise;
    this.isCancelled  = isCancelled;
    this.tasks = tasks;
  }

  public void completedCallback() {

    //  Notify RN for completion of the request
    try {

      WritableMap event = Arguments.createMap();
      WritableArray writableArray = Arguments.createArray();

      // Copies each stored map so the emitted event gets its own objects, separate from responses,
      // which is then passed to promise.resolve.
      for(int loop = 0; loop < responses.size(); loop++){
        WritableMap writableMap  = Arguments.createMap();

        writableMap.merge(responses.getMap(loop));
        writableArray.pushMap(writableMap);
      }
      event.putArray("responses", writableArray);
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("RNSyvanexImagepicker-completed", event);

      //  Send the controller the promise response in original form
      promise.resolve(responses);

    } catch (Exception e) {
      //  We need to signal an event anyway for unknown issue
      WritableMap event = Arguments.createMap();
      // Any failure while building, emitting or resolving is still reported, as an error event
      // carrying the exception's text.
      event.putString("error", e.toString());
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("RNSyvanexImagepicker-error", event);
    }
  }

  @Override
  public void nextCallback(WritableMap map, int index) {

    //  Raise next item complete if the process was not cancelled
    if(!isCancelled) {

      // Once cancelled, nothing is recorded and the queue is not advanced, so no further task
      // starts and completion does not fire from here.
      try {

        WritableMap event = Arguments.createMap();
        event.merge(map);

        float progressCount = (index + 1) / total;

        event.putDouble("progress", progressCount);

        // The stored entry is the map as given, without the progress key; a failure while building
        // it is ignored and the queue still advances below.
        responses.pushMap(map);

      } catch (Exception e) {

      }

      // Drops the task that just finished; when none remain completion fires, otherwise the new
      // head starts, so tasks run strictly one after another.
      if (!tasks.isEmpty()) {
        tasks.removeFirst();
      }

      if(tasks.size() == 0) {

        completedCallback();

      } else {

        BackgroundExecutor.Task task = tasks.getFirst();
        BackgroundExecutor.execute(task);
      }
    }
  }

  @Override
  public void progressCallback(String fileName, int index, float progressCount) {

    //  Consolidate the processing progress
    float progress = (index + progressCount) / total;

    // Example: index 1, progressCount 0.5 and total 4 give (1 + 0.5) / 4 = 0.375 overall.
    try {

      WritableMap event = Arguments.createMap();
      event.putString("uri", fileName);
      event.putDouble("progress", progress);
      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("RNSyvanexImagepicker-progress", event);

    } catch (Exception e) {

    }
  }

  @Override
  public void errorCallback(String filename, int index, Throwable throwable) {

    try {

      WritableMap event = Arguments.createMap();
      // index is sent as a string, and message is null when the throwable carries none.
      event.putString("message", throwable.getMessage());
      event.putString("uri", filename);
      event.putString("index", String.valueOf(index));

      reactContext
              .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit("RNSyvanexImagepicker-error", event);

    } catch (Exception e) {

    }

    // Unlike nextCallback, this advances the queue even after cancellation, so a failed item does
    // not stop the remaining tasks.
    if (!tasks.isEmpty()) {
      tasks.removeFirst();
    }

    if(tasks.size() == 0) {

      completedCallback();

    } else {

      BackgroundExecutor.Task task = tasks.getFirst();
      BackgroundExecutor.execute(task);
    }
  }

    /**
     * Forwards the values from an item tap as a didSelectItem event; a failure is only printed.
     */
    public void onDidTapItemCallBack(String videoLength,  String isDontShow) {

        try {
            WritableMap event = Arguments.createMap();

            event.putString("videoLength", videoLength);
            event.putString("isDontShow", isDontShow);
            reactContext
                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("RNSyvanexImagepicker-didSelectItem", event);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Only nextCallback checks this flag; errorCallback and progressCallback ignore it.
     */
    public void setCancelled(boolean cancelled) {
        this.isCancelled = cancelled;
    }
}
