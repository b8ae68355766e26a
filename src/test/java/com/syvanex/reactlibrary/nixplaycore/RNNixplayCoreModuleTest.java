/*
 * Drives the RNNixplayCore module through a ScriptHost: each call is sent as a JSON record, and
 * the test reads back the resolve, reject and event records from host.lines(). Before every test a
 * local ApiServer is started in a temporary folder, and setConfig points the module at its URL, so
 * uploads land in server.storage(). Events are polled with awaitEvent. Resolves and rejects are
 * read straight after the calls. The helpers pick records by call name, by event name, or by the
 * order in which rejects appear.
 */
package com.syvanex.reactlibrary.nixplaycore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.host.ScriptHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import standins.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RNNixplayCoreModuleTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ApiServer server;
  private ScriptHost host;

  @Before
  public void setUp() throws Exception {
    // The server's storage sits under the rule's temporary folder, so JUnit deletes it after each
    // test.
    server = ApiServer.start(0, folder.newFolder("server"));
    // Printed output goes to a null stream; every assertion reads host.lines() instead.
    host = new ScriptHost(new PrintStream(OutputStream.nullOutputStream()), null);
    host.start();
    // The arguments are token, bucket and API URL. Tests that expect a successful upload pass the
    // same "token-1".
    call("setConfig", "[\"token-1\", \"bucket\", \"" + server.url() + "\"]");
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void uploadsPhotosAndVideoToTheAccount() throws Exception {
    // Each file gets a distinct size, so a stored file's length shows which upload it came from.
    File beach = file("beach.jpg", 3000);
    File forest = file("forest.jpg", 5000);
    File clip = file("my clip.mp4", 20000);
    // These sit beside the video and share its base name; only the thumbnail's arrival is
    // asserted.
    file("my clip-preview.jpg", 100);
    file("my clip-thumbnail.jpg", 100);

    call("startUpload", "[{\"token\": \"token-1\", \"imageUrls\": [\"" + beach.toURI() + "\", \""
        + forest.toURI() + "\", \"file://" + clip.getAbsolutePath() + "\"], \"playlists\": [], \"friends\": [],"
        + " \"captions\": [\"a\", \"b\", \"c\"], \"metaDatas\": [{}, {}, {\"duration\": 3}]}]");
    // With earlier set to 1, this waits for the second completed event and reads the item count
    // from it.
    JSONObject completed = awaitEvent("RNNixplayCore-completed", 1);

    assertEquals("Now processing upload.", resolved("startUpload"));
    assertEquals(3, completed.getJSONObject("data").getJSONArray("items").length());
    // There is one didUploadImageAtIndex progress event per item: three URLs give 3.
    assertEquals(3, count("RNNixplayCore-progress", "didUploadImageAtIndex"));
    assertEquals(1, count("RNNixplayCore-progress", "didCreateRecevierToken"));
    // The first event whose data holds a token object supplies uploadToken, which names the
    // per-upload folder under photos/ and videos/.
    String token = host.lines().stream().filter(l -> l.has("event"))
        .map(l -> l.optJSONObject("data").optJSONObject("token")).filter(t -> t != null)
        .findFirst().get().getString("uploadToken");
    assertEquals(3000, new File(server.storage(), "photos/" + token + "/beach.jpg").length());
    assertEquals(20000, new File(server.storage(), "videos/" + token + "/my clip.mp4").length());
    assertTrue(new File(server.storage(), "videos/" + token + "/my clip-thumbnail.jpg").exists());
  }

  @Test
  public void aMissingFileIsReportedAsAnError() throws Exception {
    call("startUpload", "[{\"token\": \"token-1\", \"imageUrls\": [\"file:///nowhere/gone.jpg\"],"
        + " \"playlists\": [], \"friends\": [], \"captions\": [\"a\"], \"metaDatas\": [{}]}]");
    JSONObject error = awaitEvent("RNNixplayCore-error", 0);

    assertEquals("didUploadImageAtIndexWithError", error.getJSONObject("data").getString("event"));
    assertTrue(error.getJSONObject("data").getString("error").contains("/nowhere/gone.jpg"));
  }

  @Test
  public void aRejectedReceiverIsReportedAsAnError() throws Exception {
    // The token is the string "null", not JSON null; the resulting error is expected to mention
    // 401.
    call("startUpload", "[{\"token\": \"null\", \"imageUrls\": [\"file:///a.jpg\"],"
        + " \"playlists\": [], \"friends\": [], \"captions\": [\"a\"], \"metaDatas\": [{}]}]");
    JSONObject error = awaitEvent("RNNixplayCore-error", 0);

    assertTrue(error.getJSONObject("data").getString("error").contains("401"));
  }

  @Test
  public void settingsWithoutTokenOrImagesReject() throws Exception {
    // rejected(i) counts reject records across all calls in host order, so these two are indexes 0
    // and 1.
    call("startUpload", "[{\"imageUrls\": [\"file:///a.jpg\"]}]");
    call("startUpload", "[{\"token\": \"t\", \"imageUrls\": []}]");

    assertEquals("Missing parameter token", rejected(0));
    assertEquals("Missing parameter imageUrls", rejected(1));
  }

  @Test
  public void malformedApiUrlAndEmptyBucketReject() throws Exception {
    // Both the ftp scheme and the blank bucket reject with the same message. The valid URL
    // afterwards resolves, but with a "not implemented" text.
    call("setApiURL", "[\"ftp://example\"]");
    call("setBucketPrefix", "[\" \"]");
    call("setApiURL", "[\"" + server.url() + "\"]");

    assertEquals("Missing parameter", rejected(0));
    assertEquals("Missing parameter", rejected(1));
    assertEquals("setApiURL is not implemented", resolved("setApiURL"));
  }

  @Test
  public void everyCallSettlesAndASkippedImageIsReported() throws Exception {
    // createSession is only checked to settle with some resolve.
    call("createSession", "[\"token-2\"]");
    call("cancelUpload", "[{\"id\": \"no-such-upload\"}]");
    // This call has no playlists key, so its reject is index 1, after cancelUpload's.
    call("startUpload", "[{\"token\": \"t\", \"imageUrls\": [\"file:///a.jpg\"]}]");
    // Two images but only one caption and one metaData; the second image is expected to come back
    // as an error event.
    call("startUpload", "[{\"token\": \"token-1\", \"imageUrls\": [\"" + file("a.jpg", 10).toURI() + "\", \""
        + file("b.jpg", 10).toURI() + "\"], \"playlists\": [], \"friends\": [], \"captions\": [\"a\"], \"metaDatas\": [{}]}]");

    assertTrue(host.lines().stream().anyMatch(l -> "RNNixplayCore.createSession".equals(l.optString("call"))
        && l.has("resolve")));
    assertEquals("No upload no-such-upload", rejected(0));
    assertTrue(rejected(1).contains("playlists"));
    JSONObject error = awaitEvent("RNNixplayCore-error", 0);
    assertEquals("didUploadImageAtIndexWithError", error.getJSONObject("data").getString("event"));
  }

  @Test
  public void cancellingEverythingReportsTheCancel() throws Exception {
    // An object without an id cancels everything: it resolves and also emits a cancelled event.
    call("cancelUpload", "[{}]");

    assertEquals("Stop all running upload.", resolved("cancelUpload"));
    JSONObject cancelled = awaitEvent("RNNixplayCore-cancelled", 0);
    assertEquals("user cancelled", cancelled.getJSONObject("data").getString("error"));
  }

  private void call(String method, String args) throws Exception {
    // args must be JSON array text; it is parsed and sent under the call name
    // "RNNixplayCore.<method>".
    host.step(new JSONObject().put("call", "RNNixplayCore." + method).put("args", new JSONArray(args)));
  }

  private File file(String name, int size) throws Exception {
    File file = new File(folder.getRoot(), name);
    // The content is all zero bytes; only the length matters to the assertions.
    Files.write(file.toPath(), new byte[size]);
    return file;
  }

  /** Waits for the event that follows the given number of earlier ones with that name. */
  private JSONObject awaitEvent(String name, int earlier) throws Exception {
    // Polls in up to 100 rounds with host.waitFor(100) between them, rescanning every line each
    // round, so seen restarts at 0.
    for (int i = 0; i < 100; i++) {
      int seen = 0;
      for (JSONObject line : host.lines()) {
        // seen is compared before it is incremented. With earlier 1, the first match tests 0==1
        // and is skipped; the second tests 1==1 and is returned.
        if (name.equals(line.optString("event")) && seen++ == earlier) {
          return line;
        }
      }
      host.waitFor(100);
    }
    throw new AssertionError("no " + name + " in " + host.lines());
  }

  /**
   * Counts events named name whose data.event equals kind.
   */
  private long count(String name, String kind) {
    return host.lines().stream().filter(l -> name.equals(l.optString("event"))
        && kind.equals(l.optJSONObject("data").optString("event"))).count();
  }

  /**
   * Returns the first resolve recorded for that call name.
   */
  private String resolved(String method) {
    return host.lines().stream().filter(l -> ("RNNixplayCore." + method).equals(l.optString("call"))
        && l.has("resolve"))
        .findFirst().get().optString("resolve");
  }

  /**
   * The index runs over rejects from all calls, in the order they were recorded.
   */
  private String rejected(int index) throws Exception {
    return host.lines().stream().filter(l -> l.has("reject")).skip(index).findFirst().get()
        .getJSONObject("reject").getString("message");
  }
}
