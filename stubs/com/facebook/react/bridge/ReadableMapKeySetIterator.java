// Stand-in for React Native's ReadableMapKeySetIterator (the host program, whose native bridge can't run here).
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {
  boolean hasNextKey();

  String nextKey();
}
