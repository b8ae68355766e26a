// Stand-in for the photo-editor engine (not served, see README): the photo that the editor opens.
package ly.img.android.pesdk.backend.model.state;

import android.net.Uri;

public class LoadSettings {
  private Uri source;

  public LoadSettings setSource(Uri source) {
    this.source = source;
    return this;
  }

  public Uri getSource() {
    return source;
  }
}
