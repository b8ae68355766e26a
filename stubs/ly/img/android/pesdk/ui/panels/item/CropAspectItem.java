// Stand-in for the photo-editor engine (not served, see README): a crop ratio button of the transform tool.
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class CropAspectItem extends AbstractIdItem {
  public CropAspectItem(String id, int nameRes, ImageSource thumbnailSource) {
    super(id, null, nameRes, thumbnailSource);
  }

  public CropAspectItem(String id, int nameRes) {
    this(id, nameRes, null);
  }

  public CropAspectItem(String id) {
    this(id, 0, null);
  }
}
