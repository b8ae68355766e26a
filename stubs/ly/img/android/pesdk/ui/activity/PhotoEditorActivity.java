// Stand-in for the photo-editor engine (not served, see README): the editor screen. It shows the photo, the
// tools of the main menu and the list of the tool that was tapped, each item through its own
// layout and view holder; folders and sticker categories open their items. Nothing is rendered:
// saving writes the photo as it was loaded to a JPEG file and returns that file's URI.
package ly.img.android.pesdk.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.EditorSDKResult;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigAdjustment;
import ly.img.android.pesdk.ui.model.state.UiConfigAspect;
import ly.img.android.pesdk.ui.model.state.UiConfigFilter;
import ly.img.android.pesdk.ui.model.state.UiConfigFocus;
import ly.img.android.pesdk.ui.model.state.UiConfigFrame;
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu;
import ly.img.android.pesdk.ui.model.state.UiConfigOverlay;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiConfigText;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

public class PhotoEditorActivity extends AppCompatActivity {
  private SettingsList settingsList;
  private Uri source;
  private final DataSourceListAdapter options = new DataSourceListAdapter();
  private String tool;
  /** The item chosen in each tool's list, by tool id. */
  private final Map<String, AbstractItem> selected = new LinkedHashMap<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.imgly_editor);
    // Settings arrive through EditorBuilder's in-process map, whereas the real SDK parcels its
    // settings list into the intent.
    settingsList = new EditorBuilder(getIntent()).getSettingsList();
    source = settingsList.getSettingsModel(LoadSettings.class).getSource();
    ((ImageSourceView) findViewById(R.id.imgly_image)).setImageSource(ImageSource.create(source));
    DataSourceListAdapter tools = new DataSourceListAdapter();
    tools.setData(settingsList.getSettingsModel(UiConfigMainMenu.class).getToolList());
    tools.setOnItemClickListener(item -> showTool(((ToolItem) item).getId()));
    options.setOnItemClickListener(this::onOptionClick);
    show(R.id.imgly_tool_list, tools);
    show(R.id.imgly_option_list, options);
    findViewById(R.id.imgly_accept_button).setOnClickListener(view -> onAccept());
    findViewById(R.id.imgly_close_button).setOnClickListener(view -> {
      setResult(RESULT_CANCELED, result(null));
      finish();
    });
  }

  private void show(int listId, DataSourceListAdapter adapter) {
    RecyclerView list = findViewById(listId);
    list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    list.setAdapter(adapter);
  }

  private void showTool(String toolId) {
    tool = toolId;
    options.setData(toolList(toolId));
    options.setSelection(selected.get(toolId));
  }

  private List<? extends AbstractItem> toolList(String toolId) {
    switch (toolId) {
      case "imgly_tool_transform": return settingsList.getSettingsModel(UiConfigAspect.class).getAspectList();
      case "imgly_tool_filter": return settingsList.getSettingsModel(UiConfigFilter.class).getFilterList();
      case "imgly_tool_adjustment": return settingsList.getSettingsModel(UiConfigAdjustment.class).getOptionList();
      case "imgly_tool_focus": return settingsList.getSettingsModel(UiConfigFocus.class).getOptionList();
      case "imgly_tool_sticker_selection": return settingsList.getSettingsModel(UiConfigSticker.class).getStickerLists();
      case "imgly_tool_text": return settingsList.getSettingsModel(UiConfigText.class).getFontList();
      case "imgly_tool_text_design": return settingsList.getSettingsModel(UiConfigTextDesign.class).getTextDesignList();
      case "imgly_tool_overlay": return settingsList.getSettingsModel(UiConfigOverlay.class).getOverlayList();
      case "imgly_tool_frame_replacement": return settingsList.getSettingsModel(UiConfigFrame.class).getFrameList();
      default: return Collections.emptyList();
    }
  }

  private void onOptionClick(AbstractItem item) {
    if (item instanceof FolderItem) {
      options.setData(((FolderItem) item).getFolderDataSource());
    } else if (item instanceof StickerCategoryItem) {
      options.setData(((StickerCategoryItem) item).getStickerList());
    } else {
      // A tap on a plain item only records it for the current tool and replaces that tool's
      // earlier pick; the real editor applies the item to the photo.
      selected.put(tool, item);
    }
  }

  /** The items chosen so far, one per tool. */
  protected List<AbstractItem> getSelectedItems() {
    return new ArrayList<>(selected.values());
  }

  /** The accept button: saves the photo. */
  protected void onAccept() {
    saveImage();
  }

  protected void saveImage() {
    File output = new File(getCacheDir(), "imgly_" + System.currentTimeMillis() + ".jpg");
    try (InputStream in = getContentResolver().openInputStream(source);
        OutputStream out = new FileOutputStream(output)) {
      Bitmap photo = BitmapFactory.decodeStream(in);
      if (photo == null) {
        throw new IOException("not an image: " + source);
      }
      // Any source is re-encoded as JPEG at quality 90, so a transparent PNG loses its
      // transparency; the real editor exports the edited photo.
      photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
      setResult(RESULT_OK, result(Uri.fromFile(output)));
    } catch (IOException e) {
      Log.e("PESDK", "export failed", e);
      setResult(RESULT_CANCELED, result(null));
    }
    finish();
  }

  private Intent result(Uri resultUri) {
    return new Intent().putExtra(EditorSDKResult.SOURCE_URI, source).putExtra(EditorSDKResult.RESULT_URI, resultUri);
  }
}
