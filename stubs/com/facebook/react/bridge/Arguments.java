// Stand-in for React Native's Arguments (the host program, whose native bridge can't run here).
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }

  public static WritableArray createArray() {
    return new WritableNativeArray();
  }

  /** Turns plain Java values (null, booleans, numbers, strings, maps and arrays of the bridge) into an array. */
  public static WritableNativeArray fromJavaArgs(Object[] args) {
    WritableNativeArray array = new WritableNativeArray();
    for (Object arg : args) {
      if (arg == null) {
        array.pushNull();
      } else if (arg instanceof Boolean) {
        array.pushBoolean((Boolean) arg);
      } else if (arg instanceof Number) {
        // Any Number passes; React Native throws beyond Integer, Double and Float.
        array.pushDouble(((Number) arg).doubleValue());
      } else if (arg instanceof String) {
        array.pushString((String) arg);
      } else if (arg instanceof ReadableMap) {
        array.pushMap((ReadableMap) arg);
      } else if (arg instanceof ReadableArray) {
        array.pushArray((ReadableArray) arg);
      } else {
        throw new RuntimeException("Cannot convert argument of type " + arg.getClass());
      }
    }
    return array;
  }
}
