/*
 * Drives the shop activity the way a hosted web page would, and checks what the app sends back.
 * Each test opens the shop through a placeOrder call, then sends page method calls through the
 * script host. It then inspects the host's logged lines: scripts sent to the page, exceptions, and
 * calls. Setup starts a PrintServer for uploads and a ScriptHost, grants storage and camera
 * permissions, and the server is stopped after every test. The private helpers build the JSON step
 * objects and count or pick the page scripts the host recorded.
 */
package com.elsadex.libs.spa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.facebook.react.host.HostSteps;
import com.facebook.react.host.ScriptHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import standins.PrintServer;

/**
 * Native graphics mode makes bitmap decoding read the real bytes of the example files, which the
 * width check on the image with an encoded quote relies on.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FujifilmSPASDKActivityTest {

  /**
   * A fresh folder per test; it roots the print server's storage and holds the copied photo in the
   * quote test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private PrintServer printServer;
  private ScriptHost host;

  @Before
  public void setUp() throws Exception {
    // The server listens on port 443 with the keystore named by the print.keystore system
    // property, and stores uploads in a new folder of this test.
    printServer = PrintServer.start(443, new File(System.getProperty("print.keystore")), folder.newFolder());
    // Host output goes to a null stream, so only the recorded lines are checked.
    host = new ScriptHost(new PrintStream(OutputStream.nullOutputStream()), null);
    host.start();
    // Permissions are granted before any call, so the shop opens without a permission prompt.
    step("{\"grant\": [\"android.permission.READ_EXTERNAL_STORAGE\","
        + " \"android.permission.WRITE_EXTERNAL_STORAGE\", \"android.permission.CAMERA\"]}");
  }

  @After
  public void tearDown() {
    // Stops the server started in setUp before the next test starts another on the same port.
    printServer.stop();
  }

  @Test
  public void photosAddedToTheCartAreUploadedToThePrintServer() throws Exception {
    HostSteps.saveToCameraRoll(host, "beach.jpg", "photo");
    HostSteps.saveToCameraRoll(host, "forest.jpg", "photo");
    // The content URIs media/1 and media/2 match the two saves above only when the media library
    // starts empty, as it does in each fresh test.
    step("{\"call\": \"RNFujifilmSPASDK.placeOrder\", \"args\": [{\"apiKey\": \"key-1\", \"environment\": \"preview\","
        + " \"images\": [\"content://media/external/images/media/1\", \"content://media/external/images/media/2\"]}]}");
    page("init");
    page("imagesAddedToCart", "\"${external}/Pictures/beach.jpg,${external}/Pictures/forest.jpg\", \"GLOBAL\"");
    // Polls up to 50 times 100 ms, that is 5 seconds, stopping early once both uploads have been
    // answered to the page.
    for (int i = 0; i < 50 && scripts("fromAppGetUploadedImage") < 2; i++) {
      host.waitFor(100);
    }

    assertEquals(2, scripts("fromAppGetUploadedImage"));
    // At least two files must reach server storage; more are allowed since an upload may store
    // extra files per image.
    assertTrue(printServer.storage().list().length >= 2);
    page("getHiResImageData", "\"${external}/Pictures/beach.jpg\", true, 0");
    // A fixed 300 ms wait, after which exactly one hi-res answer must have been sent for the one
    // request.
    host.waitFor(300);
    assertEquals(1, scripts("fromAppGetHiResImageData"));
  }

  @Test
  public void theDevicesPartsAnswerThePage() throws Exception {
    // Adds a profile name row and two email rows, of which only the first is marked primary; the
    // contact info answer must carry the primary one.
    step("{\"insert\": {\"uri\": \"content://com.android.contacts/profile/data\", \"values\":"
        + " {\"mimetype\": \"vnd.android.cursor.item/name\", \"data2\": \"Ada\", \"data3\": \"Lovelace\"}}}");
    step("{\"insert\": {\"uri\": \"content://com.android.contacts/profile/data\", \"values\": {\"mimetype\":"
        + " \"vnd.android.cursor.item/email_v2\", \"data1\": \"ada@home.example\", \"is_primary\": \"1\"}}}");
    step("{\"insert\": {\"uri\": \"content://com.android.contacts/profile/data\", \"values\": {\"mimetype\":"
        + " \"vnd.android.cursor.item/email_v2\", \"data1\": \"ada@work.example\"}}}");
    openShop("");
    page("scanCreditCard");
    // The scan result arrives as activity result extras holding a serialized card object,
    // answering the scan started by the page call above.
    step("{\"result\": {\"extras\": {\"io.card.payment.scanResult\": {\"@class\": \"io.card.payment.CreditCard\","
        + " \"cardNumber\": \"4111111111111111\", \"expiryMonth\": 12, \"expiryYear\": 2030, \"cvv\": \"012\"}}}}");
    page("getGPSCoordinates");
    // Two GPS requests are followed by a single location fix; only the first answer is checked
    // below.
    page("getGPSCoordinates");
    step("{\"location\": {\"latitude\": 51.5, \"longitude\": -0.12}}");
    page("openAddressPicker", "\"billing\"");
    page("openAddressPicker", "\"billing\"");
    // Chooses the first entry of the address dialog shown after the two picker calls.
    step("{\"dialog\": {\"item\": 0}}");

    assertTrue(script("fromAppCreditCardDetails").contains("'4111111111111111', 12, 2030, '012'"));
    assertTrue(script("fromAppGetGPSCoordinates").contains("51.5, -0.12"));
    // Profile names come back as JSON members firstName and lastName inside the contact info
    // script.
    assertTrue(script("fromAppGetContactInfo").contains("\"firstName\":\"Ada\",\"lastName\":\"Lovelace\""));
    assertTrue(script("fromAppGetContactInfo").contains("home.example"));
  }

  @Test
  public void savedDataReadsBackAndTheKeptAddressStartsTheNextOrder() throws Exception {
    // The option text ends with a comma and space because openShop splices it in front of apiKey.
    openShop("\"retainUserInfo\": true, ");
    page("saveData", "\"shipping\", \"zip 12345\"");
    page("getData", "\"shipping\"");
    // A shipping value holding an apostrophe is saved under the key the next order reads, to test
    // quoting in the init script.
    page("saveData", "\"FujifilmSPAShippingInfo\", " + JSONObject.quote("{\"street\": \"O'Connell St\"}"));
    page("close");
    openShop("\"retainUserInfo\": true, ");
    // The shadow WebView loads no page, so page-finished is fired by hand; that is what sends the
    // init script carrying the kept data.
    WebView page = host.currentActivity().findViewById(R.id.webView);
    shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
    host.waitFor(100);

    assertEquals("fromAppGetData(\"shipping\",\"zip 12345\")", script("fromAppGetData"));
    // the page reads the quoted init data as JavaScript does: an apostrophe would end it early
    String init = script("fromAppInit2");
    // Strips the leading fromAppInit2(' and the closing two characters ') to leave only the quoted
    // argument.
    String quoted = init.substring("fromAppInit2('".length(), init.length() - 2);
    assertFalse(quoted.contains("'"));
    // The Java literal replaces two backslashes with one, undoing the extra escape level the page
    // string adds, so the text parses as JSON.
    JSONObject options = new JSONObject(quoted.replace("\\\\", "\\"));
    assertEquals("O'Connell St", options.getJSONObject("extraData").getJSONObject("FujifilmSPAShippingInfo")
        .getString("street"));
  }

  @Test
  public void paymentsAnswerUnpaidAndAnUnknownMethodIsAnError() throws Exception {
    openShop("");
    // Two known payment methods and one unknown one; none of the three may answer the page with
    // payment data.
    page("getPaymentData", JSONObject.quote("{\"paymentMethod\": \"paypalexpress\", \"amount\": \"12.50\", \"tkey\": \"key\"}"));
    page("getPaymentData", JSONObject.quote("{\"paymentMethod\": \"squarecreditcardecom\", \"amount\": \"12.50\"}"));
    page("getPaymentData", JSONObject.quote("{\"paymentMethod\": \"bitcoin\", \"amount\": \"12.50\"}"));

    assertEquals(0, scripts("fromAppGetPaymentData"));
    // The unknown method shows up as an exception on the getPaymentData line whose text holds the
    // upper-cased name.
    assertTrue(host.lines().stream().anyMatch(l -> "getPaymentData".equals(l.optString("page"))
        && l.optString("exception").contains("BITCOIN")));
    // The error must neither finish the activity nor leave a dialog on screen.
    assertFalse(host.currentActivity().isFinishing());
    assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
  }

  @Test
  public void thePageSetsTheToolbarColors() throws Exception {
    openShop("");
    // The first call asks for an animation lasting 5; the next call sets blue and the last one
    // passes a value that is not a color.
    page("setCustomStatusBarButtonsAndColors", JSONObject.quote("{\"colors\": {\"barColor\": \"#FF0000\","
        + " \"leftButtonColor\": \"DEFAULT\", \"rightButtonColor\": \"DEFAULT\", \"titleColor\": \"DEFAULT\","
        + " \"animationDuration\": 5}}"));
    page("setCustomStatusBarButtonsAndColors", JSONObject.quote("{\"colors\": {\"barColor\": \"#0000FF\","
        + " \"leftButtonColor\": \"DEFAULT\", \"rightButtonColor\": \"DEFAULT\", \"titleColor\": \"DEFAULT\"}}"));
    page("setCustomStatusBarButtonsAndColors", JSONObject.quote("{\"colors\": {\"barColor\": \"not a color\"}}"));
    // Waits long enough for any animation of the first call to end, so the checked color is what
    // the later calls leave.
    host.waitFor(6000);

    // The unreadable color must be ignored without a logged exception, keeping the earlier blue.
    assertFalse(host.lines().stream().anyMatch(l -> l.has("exception")));
    View toolbar = host.currentActivity().findViewById(R.id.fujifilm_sdk_toolbar);
    assertEquals(Color.BLUE, ((ColorDrawable) toolbar.getBackground()).getColor());
  }

  @Test
  public void backOnAWaitDialogTakesThePageBackOneStep() throws Exception {
    openShop("");
    WebView web = host.currentActivity().findViewById(R.id.webView);
    // The page must report it can go back, or back on a dialog would have no page step to take.
    shadowOf(web).setCanGoBack(true);
    // Both dialog kinds are tried, the processing one and the text one, each answered by a back
    // press.
    page("showHideProcessing", "true, \"\", false, false");
    pressBack(ShadowDialog.getLatestDialog());
    page("showHideTextProcessing", "true, \"Saving\", \"One moment\"");
    pressBack(ShadowDialog.getLatestDialog());

    // Each of the two back presses sends one go-back script to the page.
    assertEquals(2, scripts("fromAppGoBack"));
  }

  @Test
  public void aPageAlertShownOverAnotherKeepsThePageBlocked() throws Exception {
    openShop("");
    String alert = JSONObject.quote("{\"Message\": \"Sure?\", \"Buttons\": [{\"Name\": \"OK\", \"Javascript\": \"ok()\"}]}");
    page("showAlert", alert);
    // A second alert is shown while the first is still open.
    page("showAlert", alert);

    WebView web = host.currentActivity().findViewById(R.id.webView);
    // The touch listener returning true means the page still swallows touches while the alerts are
    // up.
    assertTrue(shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
  }

  @Test
  public void aPathWithAnEncodedQuoteIsReadFromItsFile() throws Exception {
    File photo = new File(folder.getRoot(), "it's.jpg");
    Files.copy(new File("examples/media/beach.jpg").toPath(), photo.toPath());

    // The apostrophe in the file name is written as %QUOT%, and the image must still decode from
    // the real file.
    FFImage image = new FFImage(photo.getPath().replace("'", "%QUOT%"));
    assertTrue(image.getImageWidth() > 0);
  }

  /**
   * The options text is spliced before apiKey, so a non-empty value has to end with a comma; the
   * page init call follows the open.
   */
  private void openShop(String options) throws Exception {
    step("{\"call\": \"RNFujifilmSPASDK.placeOrder\", \"args\": [{" + options + "\"apiKey\": \"key-1\", \"environment\": \"preview\","
        + " \"images\": [\"https://photos.example/a.jpg\"]}]}");
    page("init");
  }

  /**
   * Sends both down and up, since a dialog key handler may act on either, then waits 100 ms for
   * the page answer.
   */
  private void pressBack(Dialog dialog) throws Exception {
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    host.waitFor(100);
  }

  /**
   * Each argument must already be a JSON literal, such as a quoted string, because they are joined
   * raw into the args array.
   */
  private void page(String method, String... args) throws Exception {
    step("{\"page\": {\"method\": \"" + method + "\", \"args\": [" + String.join(", ", args) + "]}}");
  }

  private void step(String json) throws Exception {
    host.step(new JSONObject(json));
  }

  /**
   * Counts every recorded script that starts with the function name, so repeated answers are all
   * counted.
   */
  private long scripts(String function) {
    return host.lines().stream().filter(l -> l.optString("script").startsWith(function)).count();
  }

  /**
   * Returns the first matching script, or fails the test with all recorded lines in the message.
   */
  private String script(String function) {
    return host.lines().stream().map(l -> l.optString("script")).filter(s -> s.startsWith(function))
        .findFirst().orElseThrow(() -> new AssertionError("no " + function + " in " + host.lines()));
  }
}
