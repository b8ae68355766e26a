// The start of the React Native host stand-in: boots the app under Robolectric and runs a script
// of JavaScript calls, intents, page calls, clicks and waits (README), writing each screen as a PNG.
// Usage: ScriptRunner <script.json> <screen folder>; "${cwd}" in the script stands for the
// working folder.
package com.facebook.react.host;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import standins.ApiServer;
import standins.PrintServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // TLS through the JVM, which the print server stand-in also uses
public class ScriptRunner {
  public static void main(String[] args) {
    System.setProperty("host.script", args[0]);
    System.setProperty("host.screens", args.length > 1 ? args[1] : "target/screens");
    try {
      // the app's API server stand-in, which scripts reach with setConfig / setApiURL
      ApiServer.start(Integer.getInteger("api.port", 8089),
          new File(System.getProperty("host.screens"), "api-server"));
      // the print service's stand-in, which the shop's own URLs reach on this machine
      try {
        PrintServer.start(443, new File(System.getProperty("print.keystore")),
            new File(System.getProperty("host.screens"), "print-server"));
      } catch (java.net.SocketException e) {
        System.err.println("The print server stand-in needs port 443 (run as root): " + e);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    Result result = new JUnitCore().run(ScriptRunner.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    String script = new String(Files.readAllBytes(Paths.get(System.getProperty("host.script"))),
        StandardCharsets.UTF_8).replace("${cwd}", new File("").getAbsolutePath());
    ScriptHost host = new ScriptHost(System.out, new File(System.getProperty("host.screens")));
    host.start();
    host.run(new JSONArray(script));
  }
}
