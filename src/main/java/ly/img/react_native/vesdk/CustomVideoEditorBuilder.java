/*
 * Sets up an EditorBuilder that launches CustomVideoEditorActivity from an Intent or an Activity.
 * A third constructor lets the caller name a different editor activity instead.
 */
package ly.img.react_native.vesdk;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.react_native.vesdk.view.CustomVideoEditorActivity;

public class CustomVideoEditorBuilder extends EditorBuilder {

  /**
   * A raw Class used as the default target by the first two constructors.
   */
  private static final Class activityClass = CustomVideoEditorActivity.class;

  public CustomVideoEditorBuilder(Intent intent) {
    super(intent, activityClass);
  }

  public CustomVideoEditorBuilder(Activity activity) {
    super(activity, activityClass);
  }

  public CustomVideoEditorBuilder(Activity activity, Class<? extends Activity> alternativeEditor) {
    super(activity, alternativeEditor);
  }
}
