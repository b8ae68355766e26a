// Stand-in for React Native's JavaScriptModule (the host program, whose native bridge can't run here).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
