// Stand-in for React Native's ReactActivity (the host program, whose native bridge can't run here).
// No JavaScript runs, so the screen shows the main component's name where React would render it;
// the activity's life and results reach the modules as React Native hands them on.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Unlike React Native's ReactActivity, this stub neither implements DefaultHardwareBackBtnHandler
 * nor overrides onBackPressed, so back presses never reach JavaScript.
 */
public abstract class ReactActivity extends AppCompatActivity implements PermissionAwareActivity {
  private PermissionListener mPermissionListener;

  protected String getMainComponentName() {
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView rootView = new TextView(this);
    rootView.setText(getMainComponentName());
    setContentView(rootView);
    getReactContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactContext().onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getReactContext().onHostPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getReactContext().onHostDestroy(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getReactContext().onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // React Native calls super.onNewIntent only when its delegate leaves the intent unhandled;
    // this stub always calls both.
    getReactContext().onNewIntent(intent);
  }

  @Override
  public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
    mPermissionListener = listener;
    requestPermissions(permissions, requestCode);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (mPermissionListener != null
        && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      mPermissionListener = null;
    }
  }

  private ReactApplicationContext getReactContext() {
    return ((ReactApplication) getApplication()).getReactNativeHost().getReactContext();
  }
}
