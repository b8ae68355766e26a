/*
 * Opens the photo editor through RNPhotoEditorSDK.present on a ScriptHost, drives its screen with
 * click and dialog records, and reads back the resolve and exception records. Every test builds on
 * config(), varying isSubscriber, freeTrial or tooltip, or dropping a key. The editor's settings
 * are read back from the activity's intent with EditorBuilder. This lets the custom item classes
 * and names be compared with freshly built stock UiConfig lists. Native graphics let the exported
 * JPEG be decoded and measured.
 */
package ly.img.react_native.pesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.host.ScriptHost;
import com.syvanex.Nixplay.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.model.config.CropAspectAsset;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.react_native.pesdk.view.CustomAdjustOption;
import ly.img.react_native.pesdk.view.CustomEditorActivity;
import ly.img.react_native.pesdk.view.CustomFocusOption;
import ly.img.react_native.pesdk.view.CustomFolderItem;
import ly.img.react_native.pesdk.view.CustomTextDesignItem;
import ly.img.react_native.pesdk.view.CustomToolItem;

/**
 * Native graphics mode makes BitmapFactory decode real pixels, which the 640-pixel width check
 * needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the sandbox of the other tests on native graphics
public class RNPhotoEditorSDKModuleTest {
  /**
   * The path is relative to the working directory, so the tests must run where
   * examples/media/beach.jpg exists.
   */
  private static final String PHOTO = "file://" + new File("examples/media/beach.jpg").getAbsolutePath();
  private ScriptHost host;

  @Before
  public void setUp() throws Exception {
    host = new ScriptHost(new PrintStream(OutputStream.nullOutputStream()), null);
    host.start();
  }

  @Test
  public void presentOpensTheEditorAndSavingResolvesWithTheExportedPhoto() throws Exception {
    present(config());
    assertTrue(host.currentActivity() instanceof CustomEditorActivity);
    // The tooltip is taken as child 1 of the content view. It is visible on opening and gone after
    // the first tool click.
    View tooltip = ((android.view.ViewGroup) host.currentActivity().findViewById(android.R.id.content)).getChildAt(1);
    assertEquals(View.VISIBLE, tooltip.getVisibility());
    // Tool 1 opens the option list whose folder rows the badge checks below read.
    step("{\"click\": \"imgly_tool_list\", \"item\": 1}");
    assertEquals(View.GONE, tooltip.getVisibility());
    // the filter folders: Duotone is in nixFilter, B&W is not and wears the Plus badge
    assertEquals(View.GONE, badge(1).getVisibility());
    assertEquals(View.VISIBLE, badge(2).getVisibility());
    // Opens folder 1, picks its first item, then accepts. The export is expected as the first
    // entry of NEW_OUT.
    step("{\"click\": \"imgly_option_list\", \"item\": 1}");
    step("{\"click\": \"imgly_option_list\", \"item\": 0}");
    step("{\"click\": \"imgly_accept_button\"}");

    JSONObject photo = find("resolve").getJSONObject("resolve").getJSONArray("NEW_OUT").getJSONObject(0);
    File file = new File(Uri.parse(photo.getString("uri")).getPath());
    // fileSize is compared as a string with the exported file's actual length.
    assertEquals(String.valueOf(file.length()), photo.getString("fileSize"));
    assertEquals("image/jpeg", photo.getString("mime"));
    assertEquals(file.getName(), photo.getString("fileName"));
    assertEquals(640, BitmapFactory.decodeFile(file.getPath()).getWidth());
  }

  @Test
  public void closingTheEditorResolvesWithNothing() throws Exception {
    present(config());
    step("{\"click\": \"imgly_close_button\"}");

    // Closing resolves with JSON null, which isNull reports as true.
    assertTrue(find("resolve").isNull("resolve"));
  }

  @Test
  public void aNonSubscriberGetsTheCustomItemsInTheStockOrderAndTheConfiguredCropRatios() throws Exception {
    present(config());
    // Reads the settings list back from the intent that started the editor, which is what the
    // editor itself received.
    SettingsList settings = new EditorBuilder(host.currentActivity().getIntent()).getSettingsList();

    // Each custom list must match the stock list in count, order and names, with every entry of
    // the given custom class.
    assertSameItems(new UiConfigAdjustment().getOptionList(), settings.getSettingsModel(UiConfigAdjustment.class).getOptionList(), CustomAdjustOption.class);
    assertSameItems(new UiConfigFocus().getOptionList(), settings.getSettingsModel(UiConfigFocus.class).getOptionList(), CustomFocusOption.class);
    assertSameItems(new UiConfigTextDesign().getTextDesignList(), settings.getSettingsModel(UiConfigTextDesign.class).getTextDesignList(), CustomTextDesignItem.class);
    List<ToolItem> tools = settings.getSettingsModel(UiConfigMainMenu.class).getToolList();
    // Only the first tool keeps the stock class; every later one is a CustomToolItem.
    assertSame(ToolItem.class, tools.get(0).getClass());
    assertTrue(tools.subList(1, tools.size()).stream().allMatch(tool -> tool instanceof CustomToolItem));
    assertTrue(settings.getSettingsModel(UiConfigFilter.class).getFilterList().get(1) instanceof CustomFolderItem);

    List<String> aspects = new ArrayList<>();
    for (AbstractItem item : settings.getSettingsModel(UiConfigAspect.class).getAspectList()) {
      // Builds "id=name" strings. Reset appears because showResetButton is true, and free crop
      // because allowFreeCrop is true. The two configured ratios follow: Square 1x1 becomes
      // aspect_1_1 named "Square Crop", and Wide 16x9 becomes aspect_16_9 with a null name.
      aspects.add(((CropAspectItem) item).getId() + "=" + item.getName());
    }
    assertEquals(List.of("imgly_crop_reset=Reset", "my_crop_free=Free Crop", "aspect_1_1=Square Crop", "aspect_16_9=null"), aspects);
    // Only the two configured ratios are registered as crop aspect assets.
    assertEquals(2, ((PhotoEditorSettingsList) settings).getConfig().getAssetMap(CropAspectAsset.class).size());
  }

  @Test
  public void aSubscriberGetsTheStockLists() throws Exception {
    // A subscriber gets stock classes throughout: tools, frames and adjust options.
    present(config().put("isSubscriber", true));
    SettingsList settings = new EditorBuilder(host.currentActivity().getIntent()).getSettingsList();

    assertTrue(settings.getSettingsModel(UiConfigMainMenu.class).getToolList().stream()
        .allMatch(tool -> tool.getClass() == ToolItem.class));
    assertTrue(settings.getSettingsModel(UiConfigFrame.class).getFrameList().stream()
        .allMatch(frame -> frame.getClass() == FrameItem.class));
    assertSame(AdjustOption.class,
        settings.getSettingsModel(UiConfigAdjustment.class).getOptionList().get(0).getClass());
  }

  @Test
  public void savingWithAPlusItemAsksToSubscribeOrToDiscard() throws Exception {
    // -1 and -2 are Android's DialogInterface BUTTON_POSITIVE and BUTTON_NEGATIVE. Each round
    // opens a fresh editor.
    for (int button : new int[] {-1, -2}) {
      present(config());
      step("{\"click\": \"imgly_tool_list\", \"item\": 2}");
      step("{\"click\": \"imgly_option_list\", \"item\": 2}"); // Saturation, not in nixAdjust
      step("{\"click\": \"imgly_accept_button\"}");
      // After accept the editor stays open, because a Plus item was used and the dialog is still
      // pending.
      assertTrue(host.currentActivity() instanceof CustomEditorActivity);
      step("{\"dialog\": {\"button\": " + button + "}}");
    }

    List<Integer> paths = new ArrayList<>();
    for (JSONObject line : host.lines()) {
      if (line.has("resolve")) {
        paths.add(line.getJSONObject("resolve").getInt("path"));
      }
    }
    // The positive button resolves with path 2, the targetScreen in config(). The negative button
    // resolves with 0.
    assertEquals(List.of(2, 0), paths);
  }

  @Test
  public void theTrialLayoutsNeedBothTheFreeTrialAndTheTooltipFlags() throws Exception {
    present(config().put("freeTrial", true).put("tooltip", false));
    // The folder is built once, and getLayout is read after each present. The layout therefore
    // follows the flags of the latest present, not those at construction.
    CustomFolderItem folder = new CustomFolderItem("folder", 0, null, new ArrayList<>());
    // freeTrial alone gives the plain Plus layout. Only freeTrial with tooltip true, as in
    // config(), gives the free-trial layout.
    assertEquals(R.layout.imgly_list_item_folder_plus, folder.getLayout());
    present(config().put("freeTrial", true));
    assertEquals(R.layout.imgly_list_item_folder_plus_freetrial, folder.getLayout());
  }

  @Test
  public void unlockWithLicenseIsRefused() throws Exception {
    step("{\"call\": \"RNPhotoEditorSDK.unlockWithLicense\", \"args\": [\"any-key\"]}");

    // The exception is recorded against the call instead of failing the test.
    assertTrue(find("exception").getString("exception").startsWith("java.lang.SecurityException"));
  }

  @Test
  public void aConfigWithoutAKeyIsReportedAndOpensNoEditor() throws Exception {
    JSONObject config = config();
    config.remove("isSubscriber");
    present(config);

    // The missing key is reported by name, and the main activity stays in front.
    assertEquals("com.facebook.react.bridge.NoSuchKeyException: isSubscriber", find("exception").getString("exception"));
    assertTrue(host.currentActivity() instanceof MainActivity);
  }

  private static JSONObject config() throws Exception {
    // The nix lists name the items treated as free. alertPromptInfo's targetScreen 2 is the path a
    // subscribe answer resolves with.
    return new JSONObject("{\"isSubscriber\": false, \"isCameOnSubscription\": false, \"freeTrial\": false,"
        + " \"tooltip\": true, \"alertPromptInfo\": {\"title\": \"Plus\", \"message\": \"Plus edits\","
        + " \"subscribe\": \"Subscribe\", \"discard\": \"Discard\", \"targetScreen\": 2},"
        + " \"nixFilter\": {\"list\": [\"None\", \"Duotone\", \"Desert\"]},"
        + " \"nixAdjust\": {\"list\": [\"Brightness\", \"Contrast\"]}, \"nixFocus\": {\"list\": [\"None\"]},"
        + " \"nixSticker\": {\"list\": []}, \"nixText\": {\"list\": [\"Sans\"]},"
        + " \"nixTextDesign\": {\"list\": [\"Blocks\"]}, \"nixOverlay\": {\"list\": [\"None\"]},"
        + " \"nixFrame\": {\"list\": [\"None\"]}, \"transform\": {\"showResetButton\": true,"
        + " \"allowFreeCrop\": true, \"items\": [{\"name\": \"Square\", \"width\": 1, \"height\": 1},"
        + " {\"name\": \"Wide\", \"width\": 16, \"height\": 9}]}}");
  }

  private void present(JSONObject config) throws Exception {
    // The arguments are the photo URI, the config and JSON null.
    host.step(new JSONObject().put("call", "RNPhotoEditorSDK.present")
        .put("args", new org.json.JSONArray().put(PHOTO).put(config).put(JSONObject.NULL)));
  }

  private View badge(int position) {
    RecyclerView options = host.currentActivity().findViewById(R.id.imgly_option_list);
    // Reads the row at that adapter position through the layout manager; the row must already be
    // laid out.
    return options.getLayoutManager().findViewByPosition(position).findViewById(R.id.nixPlusText);
  }

  private static void assertSameItems(List<? extends AbstractItem> stock, List<? extends AbstractItem> items, Class<?> type) {
    assertEquals(stock.size(), items.size());
    for (int i = 0; i < stock.size(); i++) {
      assertSame(type, items.get(i).getClass());
      assertEquals(stock.get(i).getName(), items.get(i).getName());
    }
  }

  private void step(String json) throws Exception {
    host.step(new JSONObject(json));
  }

  private JSONObject find(String key) {
    for (JSONObject line : host.lines()) {
      // Only records from RNPhotoEditorSDK calls match, so click and dialog steps are skipped.
      if (line.has(key) && line.optString("call").startsWith("RNPhotoEditorSDK")) {
        return line;
      }
    }
    throw new AssertionError("no " + key + " in " + host.lines());
  }
}
