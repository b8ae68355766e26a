// The host's part of the React Native stand-in: what the React Native runtime and the device do
// around the app's native code. It starts MainActivity, calls the modules as JavaScript would, prints
// each outcome and event as one JSON line, creates the app's own activities when they are started,
// hands their results back, and writes a PNG of the current screen after each step.
package com.facebook.react.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standins.ContactsProvider;
import standins.MediaStoreProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScriptHost {
  /** An activity of the app on the stack, with the screen that started it and its request code. */
  private static class Screen {
    final ActivityController<? extends Activity> controller;
    final Screen caller;
    final int requestCode;

    Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
      this.controller = controller;
      this.caller = caller;
      this.requestCode = requestCode;
    }
  }

  /** An intent meant for another app, waiting for the script's answer. */
  private static class Pending {
    final Intent intent;
    final int requestCode;
    final Activity caller;

    Pending(Intent intent, int requestCode, Activity caller) {
      this.intent = intent;
      this.requestCode = requestCode;
      this.caller = caller;
    }
  }

  private final PrintStream mOut;
  private final File mScreens;
  // printed from the app's threads too, while a test reads them
  private final List<JSONObject> mLines = new CopyOnWriteArrayList<>();
  private final Deque<Screen> mStack = new ArrayDeque<>();
  private final Deque<Pending> mPending = new ArrayDeque<>();
  private ReactApplicationContext mReactContext;
  private int mStep;
  private ShadowActivity.PermissionsRequest mAnswered;
  private int mScriptsPrinted = ScriptWebView.SCRIPTS.size();

  public ScriptHost(PrintStream out, File screens) {
    mOut = out;
    mScreens = screens;
  }

  /** Starts the launcher screen, which creates the React context and the packages' modules. */
  public void start() throws Exception {
    if (Boolean.getBoolean("host.log")) {
      org.robolectric.shadows.ShadowLog.stream = System.err; // the app's log, with -Dhost.log=true
    }
    // native graphics load on this thread first: loaded first from a worker thread, they abort
    Bitmap warmUp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    warmUp.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
    warmUp.recycle();
    installDeviceParts();
    mReactContext = ((ReactApplication) RuntimeEnvironment.getApplication())
        .getReactNativeHost().getReactContext();
    // No JavaScript runs here: each call from Java becomes a printed line, with the first argument
    // as the event name and the second as its data, where React Native would deliver it to the
    // JavaScript side.
    mReactContext.setJSCallHandler((module, method, args) -> {
      JSONObject line = new JSONObject();
      put(line, "event", args[0]);
      put(line, "data", toJson(args[1]));
      print(line);
    });
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    startScreen(launch, -1, null);
    pump();
  }

  /**
   * The parts of a device that Robolectric lacks: started providers, the media library, the
   * contacts, location services, the public folders, and a camera app that the script answers for.
   */
  private static void installDeviceParts() throws PackageManager.NameNotFoundException {
    // as at a process start, the app's own providers are created first
    android.app.Application app = RuntimeEnvironment.getApplication();
    for (android.content.pm.ProviderInfo provider : app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
      app.getContentResolver().acquireContentProviderClient(provider.authority).close();
    }
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    // location services are on
    android.location.LocationManager locationManager = (android.location.LocationManager)
        RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    shadowOf(locationManager).setLocationEnabled(true);
    shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
    // the public folders lie in external storage, which is mounted, as on a device
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    for (String folder : new String[] {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM,
        Environment.DIRECTORY_MOVIES}) {
      Environment.getExternalStoragePublicDirectory(folder).mkdirs();
    }
    // The camera is only a resolve entry outside the app's package, so resolve() rejects it and
    // startScreen queues a capture intent in mPending for a "result" step to answer, where a
    // device would run a camera app.
    ResolveInfo camera = new ResolveInfo();
    camera.activityInfo = new ActivityInfo();
    camera.activityInfo.packageName = "com.android.camera";
    camera.activityInfo.name = "com.android.camera.Camera";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
  }

  public ReactApplicationContext getReactContext() {
    return mReactContext;
  }

  public Activity currentActivity() {
    return mStack.isEmpty() ? null : mStack.peek().controller.get();
  }

  /** Every line printed so far. */
  public List<JSONObject> lines() {
    return mLines;
  }

  public void run(JSONArray steps) throws Exception {
    for (int i = 0; i < steps.length(); i++) {
      step(steps.getJSONObject(i));
    }
  }

  /** Runs one script step, lets the app settle, and writes the screen. */
  public void step(JSONObject step) throws Exception {
    mStep++;
    // "${external}" stands for the device's external storage, where the media library keeps files
    step = new JSONObject(step.toString().replace("${external}",
        Environment.getExternalStorageDirectory().getAbsolutePath().replace("/", "\\/")));
    if (step.has("call")) {
      call(step.getString("call"), step.optJSONArray("args"));
    } else if (step.has("start")) {
      startScreen(toIntent(step.getJSONObject("start")), -1, null);
    } else if (step.has("result")) {
      answer(step.getJSONObject("result"));
    } else if (step.has("page")) {
      page(step.getJSONObject("page"));
    } else if (step.has("click")) {
      click(step.getString("click"), step.optInt("item", -1));
    } else if (step.has("location")) {
      // the device gets a fix from its location providers
      JSONObject fix = step.getJSONObject("location");
      android.location.LocationManager manager = (android.location.LocationManager)
          RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
      for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER,
          android.location.LocationManager.NETWORK_PROVIDER}) {
        android.location.Location location = new android.location.Location(provider);
        location.setLatitude(fix.getDouble("latitude"));
        location.setLongitude(fix.getDouble("longitude"));
        location.setAccuracy((float) fix.optDouble("accuracy", 10));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
      }
    } else if (step.has("dialog")) {
      dialog(step.getJSONObject("dialog"));
    } else if (step.has("insert")) {
      // content put on the device, as another app or the user would
      JSONObject insert = step.getJSONObject("insert");
      android.content.ContentValues values = new android.content.ContentValues();
      JSONObject fields = insert.getJSONObject("values");
      for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
        String key = keys.next();
        values.put(key, fields.getString(key));
      }
      Uri inserted = RuntimeEnvironment.getApplication().getContentResolver()
          .insert(Uri.parse(insert.getString("uri")), values);
      JSONObject line = new JSONObject();
      put(line, "inserted", String.valueOf(inserted));
      print(line);
    } else if (step.has("grant")) {
      // the user allowed these in the system settings earlier
      JSONArray permissions = step.getJSONArray("grant");
      for (int i = 0; i < permissions.length(); i++) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions.getString(i));
      }
    } else if (step.has("wait")) {
      waitFor(step.getLong("wait"));
    } else {
      throw new IllegalArgumentException("unknown step " + step);
    }
    pump();
    screenshot();
  }

  // ---- JavaScript calls

  private void call(String name, JSONArray args) throws Exception {
    String[] parts = name.split("\\.");
    NativeModule module = null;
    for (NativeModule candidate : mReactContext.getNativeModules()) {
      if (candidate.getName().equals(parts[0])) {
        module = candidate;
      }
    }
    if (module == null) {
      throw new IllegalArgumentException("no module " + parts[0]);
    }
    Method method = null;
    for (Class<?> type = module.getClass(); method == null && type != null; type = type.getSuperclass()) {
      for (Method candidate : type.getDeclaredMethods()) {
        if (candidate.getName().equals(parts[1]) && candidate.isAnnotationPresent(ReactMethod.class)) {
          method = candidate;
          method.setAccessible(true);
        }
      }
    }
    if (method == null) {
      throw new IllegalArgumentException("no method " + name);
    }
    Class<?>[] types = method.getParameterTypes();
    Object[] values = new Object[types.length];
    int next = 0;
    int callbacks = 0;
    for (int i = 0; i < types.length; i++) {
      if (types[i] == Promise.class) {
        values[i] = new ScriptPromise(name);
      } else if (types[i] == Callback.class) {
        values[i] = new ScriptCallback(name, callbacks++);
      } else {
        // A missing argument becomes null, or false or 0 for a primitive parameter, and extra
        // arguments are ignored; React Native instead refuses a call whose argument count differs
        // from what the method takes.
        values[i] = fromJson(args == null || next >= args.length() ? null : args.get(next), types[i]);
        next++;
      }
    }
    try {
      method.invoke(module, values);
    } catch (InvocationTargetException e) {
      JSONObject line = new JSONObject();
      put(line, "call", name);
      put(line, "exception", String.valueOf(e.getCause()));
      print(line);
    }
  }

  private class ScriptPromise implements Promise {
    private final String mCall;

    ScriptPromise(String call) {
      mCall = call;
    }

    /**
     * Every resolve and reject is printed, repeated ones included; React Native's promise acts
     * only on the first settlement and ignores the rest.
     */
    @Override
    public void resolve(Object value) {
      JSONObject line = new JSONObject();
      put(line, "call", mCall);
      put(line, "resolve", toJson(value));
      print(line);
    }

    @Override
    public void reject(String code, String message) {
      reject(code, message, null, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
      reject(code, throwable.getMessage(), throwable, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
      reject(code, message, throwable, null);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
      reject(code, throwable.getMessage(), throwable, userInfo);
    }

    @Override
    public void reject(Throwable throwable) {
      reject(null, throwable.getMessage(), throwable, null);
    }

    private void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
      JSONObject error = new JSONObject();
      put(error, "code", code);
      put(error, "message", message);
      if (throwable != null) {
        put(error, "error", throwable.toString());
      }
      if (userInfo != null) {
        put(error, "userInfo", toJson(userInfo));
      }
      JSONObject line = new JSONObject();
      put(line, "call", mCall);
      put(line, "reject", error);
      print(line);
    }
  }

  private class ScriptCallback implements Callback {
    private final String mCall;
    private final int mIndex;

    ScriptCallback(String call, int index) {
      mCall = call;
      mIndex = index;
    }

    /**
     * Each invocation is printed, however often the module calls it; React Native allows a
     * callback a single invocation and throws on the next.
     */
    @Override
    public void invoke(Object... args) {
      JSONObject line = new JSONObject();
      put(line, "call", mCall);
      put(line, "callback", mIndex);
      put(line, "args", toJson(Arrays.asList(args)));
      print(line);
    }
  }

  // ---- screens

  private void startScreen(Intent intent, int requestCode, Screen from) throws Exception {
    Screen callerScreen = from != null ? from : mStack.peek();
    Activity caller = callerScreen == null ? null : callerScreen.controller.get();
    ActivityInfo info = resolve(intent);
    if (info == null) {
      JSONObject line = new JSONObject();
      put(line, "intent", describe(intent));
      put(line, "requestCode", requestCode);
      print(line);
      mPending.add(new Pending(intent, requestCode, caller));
      return;
    }
    if (intent.getComponent() == null) {
      intent.setComponent(new ComponentName(info.packageName, info.name));
    }
    if (!mStack.isEmpty()) {
      mStack.peek().controller.pause();
    }
    @SuppressWarnings("unchecked")
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
    mStack.push(new Screen(controller, callerScreen, requestCode));
    controller.setup();
    JSONObject line = new JSONObject();
    put(line, "screen", info.name);
    print(line);
  }

  private ActivityInfo resolve(Intent intent) {
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    String ours = RuntimeEnvironment.getApplication().getPackageName();
    try {
      if (intent.getComponent() != null) {
        ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
        return ours.equals(info.packageName) ? info : null;
      }
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
    android.content.pm.ResolveInfo resolved = pm.resolveActivity(intent, 0);
    return resolved != null && ours.equals(resolved.activityInfo.packageName)
        ? resolved.activityInfo : null;
  }

  /** Creates the activities that the app started and hands back the results of finished ones. */
  private void pump() throws Exception {
    org.robolectric.shadows.ShadowApplication application =
        shadowOf(RuntimeEnvironment.getApplication());
    // A device creates started activities by itself; here rounds of idling, starting and finishing
    // run until one changes nothing, at most 20, so a longer chain of starts and finishes waits
    // for the next pump.
    for (int round = 0; round < 20; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      printScripts();
      boolean changed = answerPermissions();
      Intent started;
      while ((started = application.getNextStartedActivity()) != null) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
          continue; // the permission dialog: answerPermissions plays the user
        }
        int requestCode = -1;
        ShadowActivity.IntentForResult forResult;
        while (currentActivity() != null
            && (forResult = shadowOf(currentActivity()).getNextStartedActivityForResult()) != null) {
          if (forResult.intent == started || forResult.intent.filterEquals(started)) {
            requestCode = forResult.requestCode;
            break;
          }
        }
        startScreen(started, requestCode, requestCode >= 0 ? callerForResult() : null);
        changed = true;
      }
      // from the bottom: a screen below another finished first, and took its result with it
      Iterator<Screen> screens = mStack.descendingIterator();
      while (screens.hasNext()) {
        Screen screen = screens.next();
        Activity activity = screen.controller.get();
        // The bottom screen is never taken off here, unlike a device, where the last activity can
        // finish and leave the task empty.
        if (activity.isFinishing() && screen != mStack.peekLast()) {
          ShadowActivity shadow = shadowOf(activity);
          boolean top = screen == mStack.peek();
          screens.remove();
          screen.controller.pause().stop().destroy();
          JSONObject line = new JSONObject();
          put(line, "finished", activity.getClass().getName());
          put(line, "resultCode", shadow.getResultCode());
          if (shadow.getResultIntent() != null) {
            put(line, "result", describe(shadow.getResultIntent()));
          }
          print(line);
          // the result goes to the screen that started it, if that one is still there
          if (screen.caller != null && screen.requestCode >= 0 && mStack.contains(screen.caller)) {
            shadowOf(screen.caller.controller.get()).callOnActivityResult(screen.requestCode,
                shadow.getResultCode(), shadow.getResultIntent());
          }
          if (top && !mStack.isEmpty()) {
            mStack.peek().controller.resume();
          }
          changed = true;
          break;
        }
      }
      if (!changed) {
        return;
      }
    }
  }

  /** Each script evaluated in a WebView since the last call, as the page receives it. */
  private void printScripts() {
    while (mScriptsPrinted < ScriptWebView.SCRIPTS.size()) {
      JSONObject line = new JSONObject();
      put(line, "script", ScriptWebView.SCRIPTS.get(mScriptsPrinted++));
      print(line);
    }
  }

  /**
   * The screen that asked for a result: Activity marks itself when it starts an activity for
   * result (a mark it never clears, so the host clears it once read).
   */
  private Screen callerForResult() throws ReflectiveOperationException {
    java.lang.reflect.Field started = Activity.class.getDeclaredField("mStartedActivity");
    started.setAccessible(true);
    Screen caller = null;
    for (Screen screen : mStack) {
      if (started.getBoolean(screen.controller.get())) {
        started.setBoolean(screen.controller.get(), false);
        caller = caller == null ? screen : caller;
      }
    }
    return caller;
  }

  /** The user allows what the current screen asks for. */
  private boolean answerPermissions() {
    Activity activity = currentActivity();
    ShadowActivity.PermissionsRequest request =
        activity == null ? null : shadowOf(activity).getLastRequestedPermission();
    if (request == null || request == mAnswered) {
      return false;
    }
    // No dialog is shown, unlike on a device: every requested permission is granted at once, and
    // each entry of results stays 0, which is PackageManager.PERMISSION_GRANTED.
    mAnswered = request;
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
    int[] results = new int[request.requestedPermissions.length];
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    JSONObject line = new JSONObject();
    put(line, "permissions", new JSONArray(Arrays.asList(request.requestedPermissions)));
    put(line, "granted", true);
    print(line);
    return true;
  }

  /** The script answers the oldest intent that was meant for another app. */
  private void answer(JSONObject result) throws Exception {
    // Intents for other apps are answered strictly oldest first, whatever their request codes or
    // callers.
    Pending pending = mPending.poll();
    if (pending == null) {
      throw new IllegalStateException("no intent waits for a result");
    }
    Intent data = new Intent();
    if (result.has("data")) {
      data.setData(Uri.parse(result.getString("data")));
    }
    if (result.has("extras")) {
      data.putExtras(toBundle(result.getJSONObject("extras")));
    }
    if (result.has("file")) {
      // the other app writes its output where the intent asked (a camera's EXTRA_OUTPUT)
      Uri output = pending.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      try (InputStream in = new FileInputStream(result.getString("file"));
          OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
              .openOutputStream(output)) {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
      }
    }
    int resultCode = result.optInt("code", Activity.RESULT_OK);
    if (pending.requestCode >= 0 && pending.caller != null) {
      shadowOf(pending.caller).callOnActivityResult(pending.requestCode, resultCode, data);
    }
  }

  // ---- the page in a WebView, clicks, waits

  private void page(JSONObject page) throws Exception {
    WebView webView = find(currentActivity().getWindow().getDecorView(), WebView.class);
    Object bridge = shadowOf(webView).getJavascriptInterface(page.optString("interface", "Android"));
    JSONArray args = page.optJSONArray("args");
    int count = args == null ? 0 : args.length();
    for (Method method : bridge.getClass().getMethods()) {
      if (method.getName().equals(page.getString("method"))
          && method.getParameterTypes().length == count) {
        Object[] values = new Object[count];
        for (int i = 0; i < count; i++) {
          values[i] = fromJson(args.get(i), method.getParameterTypes()[i]);
        }
        Object value;
        try {
          value = method.invoke(bridge, values);
        } catch (InvocationTargetException e) {
          // as in a WebView, the page sees the exception as a JavaScript error
          JSONObject line = new JSONObject();
          put(line, "page", method.getName());
          put(line, "exception", String.valueOf(e.getCause()));
          print(line);
          return;
        }
        if (method.getReturnType() != void.class) {
          JSONObject line = new JSONObject();
          put(line, "page", method.getName());
          put(line, "returned", toJson(value));
          print(line);
        }
        return;
      }
    }
    throw new IllegalArgumentException("no page function " + page);
  }

  /** Taps an item of the dialog on top, or one of its buttons (-1 positive, -2 negative). */
  private void dialog(JSONObject tap) throws JSONException {
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing()) {
      throw new IllegalStateException("no dialog is showing");
    }
    android.widget.ListView list = find(dialog.getWindow().getDecorView(), android.widget.ListView.class);
    if (tap.has("item")) {
      int item = tap.getInt("item");
      list.performItemClick(list.getChildAt(item), item, list.getItemIdAtPosition(item));
    } else {
      View button = dialog instanceof androidx.appcompat.app.AlertDialog
          ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(tap.getInt("button"))
          : ((android.app.AlertDialog) dialog).getButton(tap.getInt("button"));
      button.performClick();
    }
  }

  private static <T> T find(View view, Class<T> type) {
    return type.cast(find(view, type::isInstance));
  }

  /** The view or the first of its descendants, depth first, that is wanted. */
  private static View find(View view, java.util.function.Predicate<View> wanted) {
    if (wanted.test(view)) {
      return view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        View found = find(group.getChildAt(i), wanted);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }


  /** Clicks the view, or with an item index, that item of the list or grid. */
  private void click(String idName, int item) {
    Activity activity = currentActivity();
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    View view = activity.findViewById(id);
    if (view == null) {
      throw new IllegalArgumentException("no view " + idName);
    }
    if (item >= 0 && view instanceof androidx.recyclerview.widget.RecyclerView) {
      // the list scrolls to the item, lays it out, and the part of it that takes taps gets the tap
      androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
      list.scrollToPosition(item);
      list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
      list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
      View tile = list.getLayoutManager().findViewByPosition(item);
      if (tile == null) {
        throw new IllegalArgumentException("no item " + item + " in " + idName);
      }
      View tappable = find(tile, View::hasOnClickListeners);
      (tappable != null ? tappable : tile).performClick();
    } else if (item >= 0) {
      // a tile with its own click listener takes the tap, else the list's item listener does
      AdapterView<?> list = (AdapterView<?>) view;
      View tile = list.getChildAt(item - list.getFirstVisiblePosition());
      if (tile != null && tile.hasOnClickListeners()) {
        tile.performClick();
      } else {
        list.performItemClick(tile, item, list.getItemIdAtPosition(item));
      }
    } else {
      view.performClick();
    }
  }

  /** Runs the main looper, its delayed messages and the background threads for a while. */
  public void waitFor(long millis) throws Exception {
    // On a device time passes by itself; here each round moves the main looper's clock by 50 ms
    // and sleeps 50 ms of real time for background threads, so a 120 ms wait runs about three
    // rounds, each ending in a pump.
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
      pump();
    }
  }

  private void screenshot() throws IOException {
    Activity activity = currentActivity();
    if (mScreens == null || activity == null) {
      return;
    }
    View view = activity.getWindow().getDecorView();
    if (view.getWidth() == 0 || view.getHeight() == 0) {
      return;
    }
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    mScreens.mkdirs();
    File file = new File(mScreens, String.format("%02d-%s.png", mStep,
        activity.getClass().getSimpleName()));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  // ---- JSON

  private void print(JSONObject line) {
    mLines.add(line);
    mOut.println(line);
  }

  private static void put(JSONObject object, String key, Object value) {
    try {
      object.put(key, value == null ? JSONObject.NULL : value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  static Object toJson(Object value) {
    if (value instanceof ReadableMap) {
      return JSONObject.wrap(((ReadableMap) value).toHashMap());
    } else if (value instanceof ReadableArray) {
      return JSONObject.wrap(((ReadableArray) value).toArrayList());
    } else if (value instanceof List) {
      JSONArray array = new JSONArray();
      for (Object item : (List<?>) value) {
        array.put(toJson(item));
      }
      return array;
    }
    Object wrapped = JSONObject.wrap(value);
    return wrapped == null ? String.valueOf(value) : wrapped;
  }

  private static Object fromJson(Object value, Class<?> type) throws JSONException {
    if (value == null || value == JSONObject.NULL) {
      return type == boolean.class ? false : type.isPrimitive() ? 0 : null;
    } else if (type == ReadableMap.class) {
      return toMap((JSONObject) value);
    } else if (type == ReadableArray.class) {
      return toArray((JSONArray) value);
    } else if (type == int.class || type == Integer.class) {
      return ((Number) value).intValue();
    } else if (type == double.class || type == Double.class) {
      return ((Number) value).doubleValue();
    } else if (type == float.class || type == Float.class) {
      return ((Number) value).floatValue();
    } else if (type == String.class) {
      return String.valueOf(value);
    }
    return value;
  }

  private static WritableMap toMap(JSONObject object) throws JSONException {
    WritableNativeMap map = new WritableNativeMap();
    Iterator<String> keys = object.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = object.get(key);
      if (value == JSONObject.NULL) {
        map.putNull(key);
      } else if (value instanceof Boolean) {
        map.putBoolean(key, (Boolean) value);
      } else if (value instanceof Number) {
        map.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof JSONObject) {
        map.putMap(key, toMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        map.putArray(key, toArray((JSONArray) value));
      } else {
        map.putString(key, String.valueOf(value));
      }
    }
    return map;
  }

  private static WritableArray toArray(JSONArray array) throws JSONException {
    WritableNativeArray result = new WritableNativeArray();
    for (int i = 0; i < array.length(); i++) {
      Object value = array.get(i);
      if (value == JSONObject.NULL) {
        result.pushNull();
      } else if (value instanceof Boolean) {
        result.pushBoolean((Boolean) value);
      } else if (value instanceof Number) {
        result.pushDouble(((Number) value).doubleValue());
      } else if (value instanceof JSONObject) {
        result.pushMap(toMap((JSONObject) value));
      } else if (value instanceof JSONArray) {
        result.pushArray(toArray((JSONArray) value));
      } else {
        result.pushString(String.valueOf(value));
      }
    }
    return result;
  }

  private static Intent toIntent(JSONObject start) throws JSONException {
    Intent intent = new Intent(start.optString("action", Intent.ACTION_MAIN));
    String type = start.optString("type", null);
    String data = start.optString("data", null);
    if (data != null) {
      intent.setDataAndType(Uri.parse(data), type);
    } else if (type != null) {
      intent.setType(type);
    }
    if (start.has("component")) {
      intent.setComponent(ComponentName.unflattenFromString(
          RuntimeEnvironment.getApplication().getPackageName() + "/" + start.getString("component")));
    }
    if (start.has("extras")) {
      intent.putExtras(toBundle(start.getJSONObject("extras")));
    }
    return intent;
  }

  /** Strings stay strings, "content:" and "file:" strings become URIs, lists become lists. */
  private static Bundle toBundle(JSONObject extras) throws JSONException {
    Bundle bundle = new Bundle();
    Iterator<String> keys = extras.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      Object value = extras.get(key);
      if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
        bundle.putInt(key, (Integer) value);
      } else if (value instanceof Number) {
        bundle.putDouble(key, ((Number) value).doubleValue());
      } else if (value instanceof JSONObject && ((JSONObject) value).has("@class")) {
        bundle.putParcelable(key, toParcelable((JSONObject) value));
      } else if (value instanceof JSONObject) {
        bundle.putBundle(key, toBundle((JSONObject) value));
      } else if (value instanceof JSONArray) {
        JSONArray array = (JSONArray) value;
        ArrayList<android.os.Parcelable> uris = new ArrayList<>();
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          String item = array.getString(i);
          strings.add(item);
          if (item.startsWith("content:") || item.startsWith("file:")) {
            uris.add(Uri.parse(item));
          }
        }
        if (uris.size() == strings.size() && !uris.isEmpty()) {
          bundle.putParcelableArrayList(key, uris);
        } else {
          bundle.putStringArrayList(key, strings);
        }
      } else {
        String text = String.valueOf(value);
        if (text.startsWith("content:") || text.startsWith("file:")) {
          bundle.putParcelable(key, Uri.parse(text));
        } else {
          bundle.putString(key, text);
        }
      }
    }
    return bundle;
  }

  /** An object of "@class" made with its no-argument constructor, its public fields set by name. */
  private static android.os.Parcelable toParcelable(JSONObject fields) throws JSONException {
    try {
      Class<?> type = Class.forName(fields.getString("@class"));
      java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      Object object = constructor.newInstance();
      for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
        String key = keys.next();
        if (!key.equals("@class")) {
          java.lang.reflect.Field field = type.getField(key);
          field.set(object, fromJson(fields.get(key), field.getType()));
        }
      }
      return (android.os.Parcelable) object;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static JSONObject describe(Intent intent) {
    JSONObject object = new JSONObject();
    put(object, "action", intent.getAction());
    put(object, "type", intent.getType());
    put(object, "data", intent.getDataString());
    if (intent.getExtras() != null) {
      JSONObject extras = new JSONObject();
      for (String key : intent.getExtras().keySet()) {
        put(extras, key, String.valueOf(intent.getExtras().get(key)));
      }
      put(object, "extras", extras);
    }
    return object;
  }
}
