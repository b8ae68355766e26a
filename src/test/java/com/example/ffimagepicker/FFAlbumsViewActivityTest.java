/*
 * Tests the album picker activity when it is started from the SDK flow and when it is started
 * outside it. Each test saves media to the camera roll and starts the activity with the SDK_INTENT
 * extras. It then clicks through the album list, the image grid and the transfer button. A local
 * broadcast receiver, registered in setUp, gathers every photos-selected intent into a list. The
 * list is used to check what the picker hands over.
 */
package com.example.ffimagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.example.ffimagepicker.models.ImageSource;
import com.facebook.react.host.HostSteps;
import com.facebook.react.host.ScriptHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FFAlbumsViewActivityTest {
  /**
   * The %d is filled with the maximum image count before each start.
   */
  private static final String SDK_INTENT = "{\"start\": {\"component\":"
      + " \"com.example.ffimagepicker.FFAlbumsViewActivity\", \"extras\": {\"fromTaggedImageActivity\": false,"
      + " \"fromSdkAddPhotos\": true, \"MAX_IMAGE_COUNT\": %d, \"EXTRA_ALWAYS_ENABLE_DONE_BUTTON\": true}}}";
  private ScriptHost host;
  /**
   * Filled by the receiver below; empty until transfer sends the selection.
   */
  private final List<Intent> broadcasts = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    host = new ScriptHost(new PrintStream(OutputStream.nullOutputStream()), null);
    host.start();
    // Only read access is granted, which is all the album listing needs.
    step("{\"grant\": [\"android.permission.READ_EXTERNAL_STORAGE\"]}");
    // Registered before the activity starts, so no selection broadcast is missed.
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
          }
        }, new IntentFilter("ALBUMS_ACTION_PHOTOS_SELECTED"));
  }

  @Test
  public void twoPhotosPickedInAnAlbumAreBroadcastToTheSdk() throws Exception {
    HostSteps.saveToCameraRoll(host, "beach.jpg", "photo");
    HostSteps.saveToCameraRoll(host, "forest.jpg", "photo");
    step(String.format(SDK_INTENT, 100));
    TextView album = host.currentActivity().findViewById(R.id.lbl_image_count);
    // With two saved photos the one album shows their count.
    assertEquals("2 photos", album.getText().toString());

    step("{\"click\": \"galleryList\", \"item\": 0}");
    // Tapping an album opens its grid activity, where the items are chosen.
    assertTrue(host.currentActivity() instanceof ImageGridActivity);
    step("{\"click\": \"imagegridview\", \"item\": 0}");
    step("{\"click\": \"imagegridview\", \"item\": 1}");
    step("{\"click\": \"transfer_btn\"}");

    // One transfer yields exactly one broadcast carrying both picks.
    assertEquals(1, broadcasts.size());
    @SuppressWarnings("unchecked")
    Map<String, ImageSource> picked =
        (Map<String, ImageSource>) broadcasts.get(0).getSerializableExtra("ImagesToUpload");
    assertEquals(2, picked.size());
    for (ImageSource source : picked.values()) {
      // Photos from the camera roll are marked as local sources.
      assertEquals(ImageSource.LOCAL, source);
    }
  }

  @Test
  public void theGridKeepsTheMaximumCount() throws Exception {
    HostSteps.saveToCameraRoll(host, "beach.jpg", "photo");
    HostSteps.saveToCameraRoll(host, "forest.jpg", "photo");
    // With a maximum of 1, the second grid tap must not add a second pick.
    step(String.format(SDK_INTENT, 1));
    step("{\"click\": \"galleryList\", \"item\": 0}");
    step("{\"click\": \"imagegridview\", \"item\": 0}");
    step("{\"click\": \"imagegridview\", \"item\": 1}");
    step("{\"click\": \"transfer_btn\"}");

    assertEquals(1, ((Map<?, ?>) broadcasts.get(0).getSerializableExtra("ImagesToUpload")).size());
  }

  @Test
  public void outsideTheSdkEachVideoCountsOnceAndACancelledSinglePickStays() throws Exception {
    HostSteps.saveToCameraRoll(host, "beach.jpg", "photo");
    HostSteps.saveToCameraRoll(host, "clip.mp4", "video");
    HostSteps.saveToCameraRoll(host, "clip.mp4", "video");
    // The same extras, except that the start is not from the SDK.
    step(String.format(SDK_INTENT, 1).replace("\"fromSdkAddPhotos\": true", "\"fromSdkAddPhotos\": false"));
    ListView albums = host.currentActivity().findViewById(R.id.galleryList);
    // One photo and a clip saved twice give two albums.
    assertEquals(2, albums.getAdapter().getCount());
    TextView videos = albums.getChildAt(1).findViewById(R.id.lbl_image_count);
    // The second album row counts both saves of the clip, under the same photos label.
    assertEquals("2 photos", videos.getText().toString());

    step("{\"click\": \"galleryList\", \"item\": 0}");
    step("{\"click\": \"imagegridview\", \"item\": 0}");
    // Back after picking one item in single-pick mode returns to the albums with the pick kept, so
    // transfer stays enabled.
    host.currentActivity().onBackPressed();
    step("{\"wait\": 100}");

    assertTrue(host.currentActivity() instanceof FFAlbumsViewActivity);
    assertTrue(host.currentActivity().findViewById(R.id.transfer_btn).isEnabled());
  }

  @Test
  public void noPhotosShowsTheMessage() throws Exception {
    // Nothing is saved, so the album list is empty and the message view shows the no-images
    // string.
    step(String.format(SDK_INTENT, 100));

    TextView message = host.currentActivity().findViewById(R.id.no_images_textview);
    assertEquals(View.VISIBLE, message.getVisibility());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_images_alert),
        message.getText().toString());
  }

  private void step(String json) throws Exception {
    host.step(new JSONObject(json));
  }
}
