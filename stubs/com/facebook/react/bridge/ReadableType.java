// Stand-in for React Native's ReadableType (the host program, whose native bridge can't run here).
package com.facebook.react.bridge;

public enum ReadableType {
  Null, Boolean, Number, String, Map, Array
}
