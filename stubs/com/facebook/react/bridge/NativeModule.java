// Stand-in for React Native's NativeModule (the host program, whose native bridge can't run here).
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
