// Stand-in for the photo-editor engine (not served, see README): an overlay of the overlay list.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class OverlayItem extends AbstractIdItem {
  public OverlayItem(String id, int nameRes, ImageSource thumbnailSource) {
    super(id, null, nameRes, thumbnailSource);
  }

  public OverlayItem(String id, String name, ImageSource thumbnailSource) {
    super(id, name, 0, thumbnailSource);
  }

  protected OverlayItem(Parcel in) {
    super(in);
  }
}
