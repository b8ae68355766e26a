// Stand-in for the photo-editor engine (not served, see README): an image given by a resource or a URI.
package ly.img.android.pesdk.backend.decoder;

import android.net.Uri;

public class ImageSource {
  final int resourceId;
  final Uri uri;

  private ImageSource(int resourceId, Uri uri) {
    this.resourceId = resourceId;
    this.uri = uri;
  }

  public static ImageSource create(int resourceId) {
    return new ImageSource(resourceId, null);
  }

  public static ImageSource create(Uri uri) {
    return new ImageSource(0, uri);
  }

  public int getResourceId() {
    return resourceId;
  }

  public Uri getUri() {
    return uri;
  }
}
