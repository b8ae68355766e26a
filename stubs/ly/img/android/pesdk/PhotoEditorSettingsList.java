// Stand-in for the photo-editor engine (not served, see README): the editor's settings.
package ly.img.android.pesdk;

import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.EventTracker;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

public class PhotoEditorSettingsList extends SettingsList {
  private final AssetConfig config = new AssetConfig();
  private EventTracker eventTracker;

  public PhotoEditorSettingsList(boolean withDefaults) {
  }

  public PhotoEditorSettingsList setEventTracker(EventTracker eventTracker) {
    this.eventTracker = eventTracker;
    return this;
  }

  public AssetConfig getConfig() {
    return config;
  }
}
