// Stand-in for the photo-editor engine (not served, see README): a sticker category, which opens its stickers.
package ly.img.android.pesdk.ui.panels.item;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class StickerCategoryItem extends AbstractIdItem {
  private final ArrayList<ImageStickerItem> stickerList;

  public StickerCategoryItem(String id, int nameRes, ImageSource thumbnailSource, List<? extends ImageStickerItem> stickerList) {
    super(id, null, nameRes, thumbnailSource);
    this.stickerList = new ArrayList<>(stickerList);
  }

  public StickerCategoryItem(String id, String name, ImageSource thumbnailSource, List<? extends ImageStickerItem> stickerList) {
    super(id, name, 0, thumbnailSource);
    this.stickerList = new ArrayList<>(stickerList);
  }

  public List<ImageStickerItem> getStickerList() {
    return stickerList;
  }
}
