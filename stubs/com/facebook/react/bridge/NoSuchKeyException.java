// Stand-in for React Native's NoSuchKeyException (the host program, whose native bridge can't run here).
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {
  public NoSuchKeyException(String msg) {
    super(msg);
  }
}
