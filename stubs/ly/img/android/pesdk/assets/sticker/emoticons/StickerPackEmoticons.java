// Stand-in for the photo-editor engine (not served, see README): the stock emoticons stickers.
package ly.img.android.pesdk.assets.sticker.emoticons;

import java.util.Arrays;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;

public class StickerPackEmoticons {
  public static StickerCategoryItem getStickerCategory() {
    // Just two stickers here; the real emoticons pack holds many more.
    return new StickerCategoryItem("imgly_sticker_category_emoticons", R.string.pesdk_sticker_category_emoticons,
        ImageSource.create(R.drawable.imgly_sticker_category_emoticons), Arrays.asList(
            new ImageStickerItem("imgly_sticker_emoticons_smile", R.string.pesdk_sticker_asset_smile, ImageSource.create(R.drawable.imgly_sticker_emoticons_smile)),
            new ImageStickerItem("imgly_sticker_emoticons_wink", R.string.pesdk_sticker_asset_wink, ImageSource.create(R.drawable.imgly_sticker_emoticons_wink))));
  }
}
