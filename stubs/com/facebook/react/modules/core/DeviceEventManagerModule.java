// Stand-in for React Native's DeviceEventManagerModule (the host program, whose native bridge can't
// run here): its emitter is a JavaScript module that ReactContext.getJSModule hands out.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Unlike React Native's, this is no native module and holds only the emitter interface.
 */
public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
