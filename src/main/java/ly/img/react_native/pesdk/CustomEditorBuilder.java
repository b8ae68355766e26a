/*
 * Builds the editor launch with CustomEditorActivity as the default activity.
 */
package ly.img.react_native.pesdk;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.react_native.pesdk.view.CustomEditorActivity;

public class CustomEditorBuilder extends EditorBuilder {

  /**
   * Activity class used by the single-Activity constructor.
   */
  private static final Class activityClass = CustomEditorActivity.class;

  public CustomEditorBuilder(Intent intent) {
    super(intent);
  }

  public CustomEditorBuilder(Activity activity) {
    super(activity, activityClass);
  }

  /**
   * Lets a caller launch some other Activity subclass in place of the default.
   */
  public CustomEditorBuilder(Activity activity, Class<? extends Activity> activityClass) {
    super(activity, activityClass);
  }
}
