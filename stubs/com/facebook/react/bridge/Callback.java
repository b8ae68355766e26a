// Stand-in for React Native's Callback (the host program, whose native bridge can't run here).
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
