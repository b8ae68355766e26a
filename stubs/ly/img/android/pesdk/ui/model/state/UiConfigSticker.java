// Stand-in for the photo-editor engine (not served, see README): the sticker tool's categories.
package ly.img.android.pesdk.ui.model.state;

import java.util.Arrays;
import java.util.List;

import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;

public class UiConfigSticker {
  private List<StickerCategoryItem> stickerLists = Arrays.asList();

  public List<StickerCategoryItem> getStickerLists() {
    return stickerLists;
  }

  public UiConfigSticker setStickerLists(StickerCategoryItem... stickerLists) {
    this.stickerLists = Arrays.asList(stickerLists);
    return this;
  }
}
