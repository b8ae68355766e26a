// Stand-in for React Native's ReactContext (the host program, whose native bridge can't run here).
// It holds the modules, the current activity and the listeners, and hands the activity's life and
// results on to them. Calls into JavaScript go to the JSCallHandler that the host sets.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
  /** What the JavaScript side does with a call from Java; the host's runner prints it. */
  public interface JSCallHandler {
    void onJSCall(Class<?> module, String method, Object[] args);
  }

  private final List<NativeModule> mNativeModules = new ArrayList<>();
  private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners =
      new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners =
      new CopyOnWriteArraySet<>();
  private WeakReference<Activity> mCurrentActivity;
  private volatile JSCallHandler mJSCallHandler;

  public ReactContext(Context base) {
    super(base);
  }

  public void addNativeModules(List<NativeModule> modules) {
    mNativeModules.addAll(modules);
  }

  public List<NativeModule> getNativeModules() {
    return mNativeModules;
  }

  public void setJSCallHandler(JSCallHandler handler) {
    mJSCallHandler = handler;
  }

  /**
   * React Native sends such calls to JavaScript; here each call builds a new proxy whose methods
   * go to the current handler, or nowhere if none is set, and return null.
   */
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
        (proxy, method, args) -> {
          JSCallHandler handler = mJSCallHandler;
          if (handler != null) {
            handler.onJSCall(jsInterface, method.getName(), args);
          }
          return null;
        });
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity == null ? null : mCurrentActivity.get();
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.add(listener);
  }

  /**
   * React Native calls onHostResume at once on a listener added while the host is resumed; this
   * stub only stores it.
   */
  public void addLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.add(listener);
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = new WeakReference<>(activity);
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy(Activity activity) {
    if (getCurrentActivity() == activity) {
      for (LifecycleEventListener listener : mLifecycleEventListeners) {
        listener.onHostDestroy();
      }
      mCurrentActivity = null;
    }
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public void onNewIntent(Intent intent) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onNewIntent(intent);
    }
  }
}
