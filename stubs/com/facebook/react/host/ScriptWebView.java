// Part of the host's runner: a WebView that keeps every script the app evaluates in it, so that
// the runner can print them as the web page's side would receive them.
package com.facebook.react.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(WebView.class)
public class ScriptWebView extends ShadowWebView {
  static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<>());

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    SCRIPTS.add(script);
    super.evaluateJavascript(script, callback);
  }

  @Implementation
  @Override
  protected void loadUrl(String url) {
    if (url.startsWith("javascript:")) {
      SCRIPTS.add(url.substring("javascript:".length()));
    }
    super.loadUrl(url);
  }
}
