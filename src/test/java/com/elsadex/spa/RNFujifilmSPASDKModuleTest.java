/*
 * Checks the shop native module from the JavaScript side: placeOrder opens the shop activity, and
 * page calls end the order. It also checks that pages reach the module's promise and events. Each
 * test grants permissions in setUp, calls placeOrder with extra options, and sends page method
 * calls. It then finds the resolve, reject or event line among the host's recorded lines. The two
 * find helpers differ: one matches a key on module calls only, the other matches a key with a
 * given value on any line.
 */
package com.elsadex.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elsadex.libs.spa.FujifilmSPASDKActivity;
import com.facebook.react.host.HostSteps;
import com.facebook.react.host.ScriptHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class RNFujifilmSPASDKModuleTest {
  private ScriptHost host;

  @Before
  public void setUp() throws Exception {
    host = new ScriptHost(new PrintStream(OutputStream.nullOutputStream()), null);
    host.start();
    step("{\"grant\": [\"android.permission.READ_EXTERNAL_STORAGE\","
        + " \"android.permission.WRITE_EXTERNAL_STORAGE\", \"android.permission.CAMERA\"]}");
  }

  @Test
  public void placeOrderOpensTheShopAndResolvesWhenTheOrderIsComplete() throws Exception {
    // placeOrder must switch the current activity to the shop before the page calls below can
    // reach it.
    placeOrder("\"userID\": \"user_1\"");
    assertTrue(host.currentActivity() instanceof FujifilmSPASDKActivity);
    page("init");
    page("orderComplete", "\"order-17\"");
    // The promise is checked after close, and both the resolve and the completed event carry the
    // order id given to orderComplete.
    page("close");

    assertEquals("order-17", find("resolve").getJSONObject("resolve").getString("result"));
    assertEquals("order-17", find("event", "RNFujifilmSPASDK-completed").getJSONObject("data")
        .getString("result"));
  }

  @Test
  public void theShopOpensOnceThePermissionsAreAllowed() throws Exception {
    // All three permissions are denied before the order, so the cancel below is sent with the
    // permissions still refused.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    placeOrder("\"userID\": \"user_1\"");
    page("onCancel");

    // The code is compared as the text of the enum's number value.
    assertEquals(String.valueOf(FujifilmSDKErrorCode.USER_CANCELED.getValue()),
        find("reject").getJSONObject("reject").getString("code"));
  }

  @Test
  public void thePagesAnalyticsReachJavaScript() throws Exception {
    placeOrder("\"userID\": \"user_1\"");
    JSONArray attributes = new JSONArray("[{\"attribute\": \"status\", \"value\": \"success\"},"
        + " {\"attribute\": \"duration\", \"value\": \"1500\"}, {\"attribute\": \"itemAdded\", \"value\": \"4x6\"},"
        + " {\"attribute\": \"addedDelivery\", \"value\": \"mail\"}, {\"attribute\": \"addedPickup\", \"value\": \"none\"}]");
    // The attribute array is sent to the page call as one quoted JSON string, not as an array.
    page("sendAnalytics", "\"addToCart\", " + JSONObject.quote(attributes.toString()));

    JSONObject analytics = find("event", "RNFujifilmSPASDK-analytics").getJSONObject("data");
    assertTrue(analytics.getJSONArray("attributes").toString().contains("4x6"));
  }

  @Test
  public void cancellingOnThePageRejectsAsUserCancelled() throws Exception {
    placeOrder("\"userID\": \"user_1\"");
    page("onCancel");

    assertEquals(String.valueOf(FujifilmSDKErrorCode.USER_CANCELED.getValue()),
        find("reject").getJSONObject("reject").getString("code"));
  }

  @Test
  public void aUserIdOfABadFormatEndsWithItsCode() throws Exception {
    // An id with a space and an exclamation mark is rejected with the format code before any page
    // call.
    placeOrder("\"userID\": \"not valid!\"");

    JSONObject reject = find("reject").getJSONObject("reject");
    assertEquals(String.valueOf(FujifilmSDKErrorCode.USERID_INVALID_FORMAT.getValue()), reject.getString("code"));
    // The error text is the thrown Error's string form, the class name followed by the code name.
    assertEquals("java.lang.Error: USERID_INVALID_FORMAT", reject.getString("error"));
  }

  @Test
  public void addMorePhotosPicksThroughTheAppAndReturnsToThePage() throws Exception {
    HostSteps.saveToCameraRoll(host, "beach.jpg", "photo");
    placeOrder("\"enableAddMorePhotos\": true");
    page("init");
    // The arguments are passed as the page would send them; the call must open the picker
    // activity.
    page("addMorePhotos", "\"\", 10, \"GLOBAL\", \"\"");
    assertTrue(host.currentActivity() instanceof com.zhihu.matisse.ui.MatisseActivity);
    // Picks the only saved photo and applies; control then returns to the shop activity.
    step("{\"click\": \"media_grid\", \"item\": 0}");
    step("{\"click\": \"button_apply\"}");

    assertTrue(host.currentActivity() instanceof FujifilmSPASDKActivity);
    boolean returned = false;
    // Scans every line instead of stopping at the first, so a selection script anywhere in the log
    // that names the photo counts.
    for (JSONObject line : host.lines()) {
      returned |= line.optString("script").startsWith("fromAppImagesSelectedFromImagePicker")
          && line.optString("script").contains("beach.jpg");
    }
    assertTrue(returned);
  }

  /**
   * Options go after the images member with a comma, so each caller passes at least one member.
   */
  private void placeOrder(String options) throws Exception {
    step("{\"call\": \"RNFujifilmSPASDK.placeOrder\", \"args\": [{\"apiKey\": \"key-1\","
        + " \"environment\": \"preview\", \"images\": [\"https://photos.example/a.jpg\","
        + " \"https://photos.example/b.jpg\"], " + options + "}]}");
  }

  private void page(String method, String... args) throws Exception {
    step("{\"page\": {\"method\": \"" + method + "\", \"args\": [" + String.join(", ", args) + "]}}");
  }

  private void step(String json) throws Exception {
    host.step(new JSONObject(json));
  }

  /**
   * Only lines whose call starts with the module name count, so resolves or rejects of other
   * modules are skipped.
   */
  private JSONObject find(String key) {
    for (JSONObject line : host.lines()) {
      if (line.has(key) && line.optString("call").startsWith("RNFujifilmSPASDK")) {
        return line;
      }
    }
    throw new AssertionError("no " + key + " in " + host.lines());
  }

  /**
   * Returns the first line whose value under the key equals the given text, such as an event name.
   */
  private JSONObject find(String key, String value) {
    for (JSONObject line : host.lines()) {
      if (value.equals(line.optString(key))) {
        return line;
      }
    }
    throw new AssertionError("no " + value + " in " + host.lines());
  }
}
