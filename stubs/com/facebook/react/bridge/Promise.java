// Stand-in for React Native's Promise (the host program, whose native bridge can't run here).
package com.facebook.react.bridge;

public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(String code, String message, Throwable throwable);

  void reject(String code, Throwable throwable, WritableMap userInfo);

  void reject(Throwable throwable);
}
