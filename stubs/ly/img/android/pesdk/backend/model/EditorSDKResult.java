// Stand-in for the photo-editor engine (not served, see README): reads the editor screen's result intent.
package ly.img.android.pesdk.backend.model;

import android.content.Intent;
import android.net.Uri;

public class EditorSDKResult {
  public static final String RESULT_URI = "ly.img.android.RESULT_URI";
  public static final String SOURCE_URI = "ly.img.android.SOURCE_URI";
  private final Intent intent;

  public EditorSDKResult(Intent intent) {
    this.intent = intent;
  }

  public Uri getResultUri() {
    return intent == null ? null : (Uri) intent.getParcelableExtra(RESULT_URI);
  }

  public Uri getSourceUri() {
    return intent == null ? null : (Uri) intent.getParcelableExtra(SOURCE_URI);
  }
}
