/*
 * Starts the app through the script host and checks the first screen and its React setup. The
 * current activity must be the main one, shared with the React context. The context's native
 * modules, read by name, must be exactly the five expected ones.
 */
package com.syvanex.Nixplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.host.ScriptHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
  @Test
  public void startShowsMainActivityAndHoldsEveryPackagesModule() throws Exception {
    ScriptHost host = new ScriptHost(new PrintStream(OutputStream.nullOutputStream()), null);
    host.start();

    assertTrue(host.currentActivity() instanceof MainActivity);
    assertSame(host.currentActivity(), host.getReactContext().getCurrentActivity());
    // A sorted set makes the check ignore module order, and a name repeated by two modules would
    // count once.
    Set<String> names = new TreeSet<>();
    for (NativeModule module : host.getReactContext().getNativeModules()) {
      names.add(module.getName());
    }
    assertEquals(new TreeSet<>(Set.of("RNNixplayCore", "ReactNativeShareExtension", "RNSyvanexImagepicker", "RNFujifilmSPASDK", "RNPhotoEditorSDK")), names);
  }
}
