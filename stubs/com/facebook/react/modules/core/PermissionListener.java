// Stand-in for React Native's PermissionListener (the host program, whose native bridge can't run here).
package com.facebook.react.modules.core;

public interface PermissionListener {
  boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
