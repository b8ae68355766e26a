// Stand-in for the photo-editor engine (not served, see README): starts an editor screen with a settings
// list, which it hands over under a key that the screen's intent carries.
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

public class EditorBuilder {
  private static final String SETTINGS_LIST = "ly.img.android.SETTINGS_LIST";
  private static final Map<String, SettingsList> HANDED_OVER = new HashMap<>();
  private final Intent intent;
  private SettingsList settingsList;

  public EditorBuilder(Intent intent) {
    this.intent = intent;
    settingsList = HANDED_OVER.get(intent.getStringExtra(SETTINGS_LIST));
  }

  public EditorBuilder(Activity activity, Class<? extends Activity> activityClass) {
    intent = new Intent(activity, activityClass);
  }

  public EditorBuilder setSettingsList(SettingsList settingsList) {
    this.settingsList = settingsList;
    return this;
  }

  public SettingsList getSettingsList() {
    return settingsList;
  }

  public void startActivityForResult(Activity activity, int requestCode) {
    String key = UUID.randomUUID().toString();
    HANDED_OVER.put(key, settingsList);
    activity.startActivityForResult(intent.putExtra(SETTINGS_LIST, key), requestCode);
  }
}
