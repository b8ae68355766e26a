package ly.img.react_native.pesdk.effects;

import java.util.ArrayList;

import ly.img.android.pesdk.assets.sticker.emoticons.StickerPackEmoticons;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;
import ly.img.react_native.pesdk.view.CustomImageStickerItem;

/**
 * Builds the emoticons sticker category for the editor: the stock category with each sticker rewrapped
 * as a CustomImageStickerItem.
 */
public class CustomStickerPackEmoticons {

  /**
   * Every call returns a new category with new items. The category keeps the stock id, name and
   * thumbnail; each sticker keeps its id, name and image.
   */
  static public StickerCategoryItem getStickerCategory() {
    // The stock category is only read; a new category is returned, so the stock object and its
    // list stay unchanged.
    StickerCategoryItem category = StickerPackEmoticons.getStickerCategory();
    ArrayList<ImageStickerItem> stickers = new ArrayList<>();
    for (ImageStickerItem item : category.getStickerList()) {
      // Stickers keep the stock order. The stock item's thumbnail source is passed on as the new
      // item's image.
      stickers.add(new CustomImageStickerItem(item.getId(), item.getName(), item.getThumbnailSource()));
    }
    return new StickerCategoryItem(category.getId(), category.getName(), category.getThumbnailSource(), stickers);
  }
}
