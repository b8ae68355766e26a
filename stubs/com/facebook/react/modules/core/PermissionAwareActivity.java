// Stand-in for React Native's PermissionAwareActivity (the host program, whose native bridge can't run here).
package com.facebook.react.modules.core;

/**
 * Only requestPermissions here; React Native's also declares permission checks.
 */
public interface PermissionAwareActivity {
  void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
