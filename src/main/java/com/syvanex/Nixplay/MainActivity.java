package com.syvanex.Nixplay;

import com.facebook.react.ReactActivity;

/**
 * The launcher screen that hosts the app's React Native screens.
 */
public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "Nixplay";
  }
}
