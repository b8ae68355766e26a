// Stand-in for React Native's ReactApplication (the host program, whose native bridge can't run here).
package com.facebook.react;

public interface ReactApplication {
  ReactNativeHost getReactNativeHost();
}
