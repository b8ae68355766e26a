package com.facebook.react.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/** Steps that tests of several parts take through the script host. */
public final class HostSteps {
  /**
   * Static helpers only.
   */
  private HostSteps() {
  }

  /**
   * Saves a file of examples/media to the camera roll as JavaScript does, waits for the promise and
   * returns the content URI it resolves; its line is taken out of the host's lines.
   */
  public static String saveToCameraRoll(ScriptHost host, String name, String type) throws Exception {
    host.step(new JSONObject().put("call", "RNSyvanexImagepicker.saveToCameraRoll").put("args",
        new JSONArray().put("file://" + new File("examples/media", name).getAbsolutePath()).put(type)));
    // Saving runs asynchronously: polls up to 100 × 100 ms = 10 s.
    for (int i = 0; i < 100; i++) {
      for (JSONObject line : host.lines()) {
        if (line.optString("call").endsWith(".saveToCameraRoll") && line.has("resolve")) {
          // The line is removed so a test's own lookups by call or resolve do not find this save.
          host.lines().remove(line);
          return line.getString("resolve");
        }
      }
      host.waitFor(100);
    }
    throw new AssertionError("a save did not resolve: " + host.lines());
  }
}
