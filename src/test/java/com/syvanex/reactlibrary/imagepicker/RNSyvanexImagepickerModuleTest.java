/*
 * Calls the image picker module the way JavaScript does and checks the resolved results,
 * rejections and events. It covers saving to the camera roll, picking from the library grid, the
 * camera, exporting with resizing, cancel and temp-file cleanup. The expected sizes and byte
 * counts are those of the files in examples/media. setUp clears the FileProvider cache before
 * starting the host. The lookup helpers search the host's lines by call or event name and return
 * null when nothing matches.
 */
package com.syvanex.reactlibrary.imagepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.react.host.HostSteps;
import com.facebook.react.host.ScriptHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // one sandbox for the tests on native graphics, as the shop's
public class RNSyvanexImagepickerModuleTest {
  /**
   * Absolute path, so the file URIs built from it are complete.
   */
  private static final String MEDIA = new File("examples/media").getAbsolutePath();
  private ScriptHost host;

  @Before
  public void setUp() throws Exception {
    // FileProvider keeps the folders of the first app it served for the whole test run
    java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((java.util.Map<?, ?>) cache.get(null)).clear();
    host = new ScriptHost(new PrintStream(OutputStream.nullOutputStream()), null);
    host.start();
  }

  @Test
  public void saveToCameraRollPutsTheFileInTheMediaLibrary() throws Exception {
    String uri = HostSteps.saveToCameraRoll(host, "beach.jpg", "photo");

    try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
        .openInputStream(Uri.parse(uri))) {
      // The saved entry must hold the very bytes of the source file.
      assertArrayEquals(Files.readAllBytes(new File(MEDIA, "beach.jpg").toPath()), in.readAllBytes());
    }
    try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
        Uri.parse(uri), new String[] {MediaStore.MediaColumns.WIDTH}, null, null, null)) {
      cursor.moveToFirst();
      // The media store reads the width the beach photo has.
      assertEquals(640, cursor.getInt(0));
    }
  }

  @Test
  public void launchImageLibraryReturnsThePickedPhotosAndVideo() throws Exception {
    HostSteps.saveToCameraRoll(host, "beach.jpg", "photo");
    HostSteps.saveToCameraRoll(host, "forest.jpg", "photo");
    HostSteps.saveToCameraRoll(host, "clip.mp4", "video");
    launchLibrary("\"maximumImageCount\": 5, \"maximumVideoCount\": 2, \"maxVideoLength\": 2");
    // Item 0 is the camera tile, as the camera tile test shows, so items 1 to 3 are the three
    // saves.
    for (int item = 1; item <= 3; item++) {
      step("{\"click\": \"media_grid\", \"item\": " + item + "}");
    }
    step("{\"click\": \"button_apply\"}");

    JSONArray picked = resolved("launchImageLibrary").getJSONArray("resolve");
    assertEquals(3, picked.length());
    // The clip saved last comes first, so the grid lists the newest save first: clip, forest, then
    // beach at index 2.
    JSONObject video = picked.getJSONObject(0);
    assertEquals("video/mp4", video.getString("type"));
    // The clip's length of 3 is reported both as duration here and as videoLength in the select
    // event.
    assertEquals(3, video.getInt("duration"));
    assertEquals("320", video.getString("width"));
    JSONObject photo = picked.getJSONObject(2);
    assertEquals(640, photo.getInt("width"));
    assertEquals("8384", photo.getString("fileSize"));
    assertEquals("640", photo.getJSONObject("exifData").getString("ImageWidth"));
    assertEquals("3", event("RNSyvanexImagepicker-didSelectItem").getJSONObject("data")
        .getString("videoLength"));
    // After the pick no receiver is left for the select-item action, so the module does not keep
    // its listener.
    assertTrue(shadowOf(RuntimeEnvironment.getApplication())
        .getReceiversForIntent(new Intent(RNSyvanexImagepickerModule.KEY_DIDSELECT_ITEM)).isEmpty());
  }

  @Test
  public void thePickerKeepsThePerTypeLimitAndCountsRemovedItems() throws Exception {
    String beach = HostSteps.saveToCameraRoll(host, "beach.jpg", "photo");
    HostSteps.saveToCameraRoll(host, "forest.jpg", "photo");
    // The beach photo is already chosen through assets, alongside a media URI that no saved file
    // has.
    launchLibrary("\"maximumImageCount\": 1, \"maximumVideoCount\": 1, \"assets\": [\"" + beach
        + "\", \"content://media/external/images/media/99\"]");
    step("{\"click\": \"media_grid\", \"item\": 1}");
    step("{\"click\": \"button_apply\"}");

    // With one image allowed and beach already chosen, tapping forest shows the configured image
    // limit text as a toast.
    assertEquals("Up to 5 photos", ShadowToast.getTextOfLatestToast());
    JSONArray picked = resolved("launchImageLibrary").getJSONArray("resolve");
    assertEquals(2, picked.length());
    assertEquals(beach, picked.getJSONObject(0).getString("uri"));
    // Only beach is kept; the URI with no file is dropped and counted as one removed item.
    assertEquals(1, picked.getJSONObject(1).getInt("removedItemCount"));
  }

  @Test
  public void theCameraTileResolvesAnEmptyResult() throws Exception {
    launchLibrary("\"maximumImageCount\": 5, \"maximumVideoCount\": 2");
    step("{\"click\": \"media_grid\", \"item\": 0}");

    // Tapping the camera tile resolves an empty object rather than a list.
    assertEquals(0, resolved("launchImageLibrary").getJSONObject("resolve").length());
  }

  @Test
  public void launchCameraReturnsTheCapturedPhoto() throws Exception {
    step("{\"call\": \"RNSyvanexImagepicker.launchCamera\"}");
    // A result code of -1, the platform's OK, returns the forest file as the captured photo.
    step("{\"result\": {\"code\": -1, \"file\": \"" + MEDIA + "/forest.jpg\"}}");

    JSONObject photo = resolved("launchCamera").getJSONArray("resolve").getJSONObject(0);
    assertEquals(480, photo.getInt("height"));
    assertEquals("8014", photo.getString("fileSize"));
  }

  @Test
  public void exportResizesALargePhotoAndPassesASmallOneOn() throws Exception {
    step("{\"call\": \"RNSyvanexImagepicker.exportAssets\", \"args\": [{\"exportOptions\": {"
        + "\"assets\": [\"file://" + MEDIA + "/large.jpg\", \"file://" + MEDIA + "/forest.jpg\"],"
        + "\"itemOptions\": [{\"mime\": \"image/jpeg\"}, {\"mime\": \"image/jpeg\"}],"
        + "\"maxWidth\": 1280, \"maxHeight\": 1280, \"quality\": 80}}]}");
    JSONArray exported = awaitResolved("exportAssets").getJSONArray("resolve");

    String resized = Uri.parse(exported.getJSONObject(0).getString("fullFilePath")).getPath();
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(resized, bounds);
    assertEquals(1280, bounds.outWidth);
    // The large photo is scaled down to the 1280 bound, with the height scaled by the same factor.
    assertEquals(853, bounds.outHeight);
    // Forest fits within the bounds and is passed on with its own path.
    assertEquals("file://" + MEDIA + "/forest.jpg", exported.getJSONObject(1).getString("fullFilePath"));
    assertTrue(event("RNSyvanexImagepicker-completed") != null);
  }

  @Test
  public void exportWithoutAssetsRejectsAndCancelAndCleanupResolve() throws Exception {
    step("{\"call\": \"RNSyvanexImagepicker.exportAssets\", \"args\": [{\"exportOptions\": {"
        + "\"assets\": [], \"itemOptions\": []}}]}");
    // A file in the external cache stands as a leftover, which cleanup must delete.
    File temp = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "left.jpg");
    Files.write(temp.toPath(), new byte[10]);
    step("{\"call\": \"RNSyvanexImagepicker.cancel\", \"args\": [{}]}");
    step("{\"call\": \"RNSyvanexImagepicker.cleanupTempFiles\", \"args\": [{}]}");

    // Exporting with no assets rejects with the cancelled code.
    assertEquals("E_PICKER_CANCELLED", rejected("exportAssets").getString("code"));
    assertTrue(event("RNSyvanexImagepicker-cancelled") != null);
    assertTrue(resolved("cleanupTempFiles").getBoolean("resolve"));
    assertTrue(!temp.exists());
  }

  private void launchLibrary(String options) throws Exception {
    step("{\"call\": \"RNSyvanexImagepicker.launchImageLibrary\", \"args\": [{\"pickerOptions\": {"
        + "\"mediaType\": \"mixed\", \"imageSelectionLimit\": \"Up to 5 photos\","
        + " \"videoSelectionLimit\": \"Up to 2 videos\", " + options + "}}]}");
  }

  private void step(String json) throws Exception {
    host.step(new JSONObject(json));
  }

  private JSONObject awaitResolved(String method) throws Exception {
    // Polls up to 100 times 100 ms, ten seconds in all, for an export that finishes off the main
    // thread.
    for (int i = 0; i < 100 && resolved(method) == null; i++) {
      host.waitFor(100);
    }
    JSONObject line = resolved(method);
    // The line is removed, so later lookups for the same call see only newer answers.
    host.lines().remove(line);
    return line;
  }

  private JSONObject resolved(String method) {
    return find("call", "RNSyvanexImagepicker." + method, "resolve");
  }

  private JSONObject rejected(String method) throws Exception {
    return find("call", "RNSyvanexImagepicker." + method, "reject").getJSONObject("reject");
  }

  private JSONObject event(String name) {
    return find("event", name, "data");
  }

  /**
   * Returns the first line whose key equals the value and that has the wanted member, or null.
   */
  private JSONObject find(String key, String value, String has) {
    for (JSONObject line : host.lines()) {
      if (value.equals(line.optString(key)) && line.has(has)) {
        return line;
      }
    }
    return null;
  }
}
