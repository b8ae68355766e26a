// Stand-in for the photo-editor engine (not served, see README): a sticker.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ImageStickerItem extends AbstractIdItem {
  public ImageStickerItem(String id, int nameRes, ImageSource thumbnailSource) {
    super(id, null, nameRes, thumbnailSource);
  }

  public ImageStickerItem(String id, String name, ImageSource thumbnailSource) {
    super(id, name, 0, thumbnailSource);
  }

  protected ImageStickerItem(Parcel in) {
    super(in);
  }
}
