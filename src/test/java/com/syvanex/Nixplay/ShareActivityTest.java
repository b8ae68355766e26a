/*
 * Starts the app with share intents and checks the share module's answers to JavaScript. Each test
 * sends a start step carrying a send action and extras, then calls the module's data method. It
 * reads the latest resolve line the host recorded. Close must return to the main activity.
 */
package com.syvanex.Nixplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.ScriptHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
  private ScriptHost host;

  @Before
  public void setUp() throws Exception {
    host = new ScriptHost(new PrintStream(OutputStream.nullOutputStream()), null);
    host.start();
  }

  @Test
  public void sharedTextOpensTheShareScreenAndCloseFinishesIt() throws Exception {
    host.step(new JSONObject("{\"start\": {\"action\": \"android.intent.action.SEND\","
        + " \"type\": \"text/plain\", \"extras\": {\"android.intent.extra.TEXT\": \"hello\"}}}"));
    // A plain-text send must open the share activity instead of the main one.
    assertTrue(host.currentActivity() instanceof ShareActivity);

    host.step(new JSONObject("{\"call\": \"ReactNativeShareExtension.data\"}"));
    // Its type is the intent's mime type and its value is the shared text.
    JSONObject shared = last("resolve").getJSONObject("resolve");
    assertEquals("text/plain", shared.getString("type"));
    assertEquals("hello", shared.getString("value"));

    host.step(new JSONObject("{\"call\": \"ReactNativeShareExtension.close\"}"));
    assertTrue(host.currentActivity() instanceof MainActivity);
  }

  @Test
  public void severalSharedImagesAreAllReturned() throws Exception {
    host.step(new JSONObject("{\"start\": {\"action\": \"android.intent.action.SEND_MULTIPLE\","
        + " \"type\": \"image/jpeg\", \"extras\": {\"android.intent.extra.STREAM\":"
        + " [\"file:///sdcard/a.jpg\", \"file:///sdcard/b.jpg\"]}}}"));
    host.step(new JSONObject("{\"call\": \"ReactNativeShareExtension.data\"}"));

    // Several streams come back as one value, joined by commas with no spaces, in intent order.
    assertEquals("file:///sdcard/a.jpg,file:///sdcard/b.jpg",
        last("resolve").getJSONObject("resolve").getString("value"));
  }

  /**
   * Keeps the last line that has the key, so the newest resolve wins; returns null when no line
   * has it.
   */
  private JSONObject last(String key) {
    JSONObject found = null;
    for (JSONObject line : host.lines()) {
      if (line.has(key)) {
        found = line;
      }
    }
    return found;
  }
}
