// Stand-in for the photo-editor engine (not served, see README): the stock shapes stickers.
package ly.img.android.pesdk.assets.sticker.shapes;

import java.util.Arrays;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.panels.item.StickerCategoryItem;

public class StickerPackShapes {
  public static StickerCategoryItem getStickerCategory() {
    // Just two stickers here; the real shapes pack holds more.
    return new StickerCategoryItem("imgly_sticker_category_shapes", R.string.pesdk_sticker_category_shapes,
        ImageSource.create(R.drawable.imgly_sticker_category_shapes), Arrays.asList(
            new ImageStickerItem("imgly_sticker_shapes_circle", R.string.pesdk_sticker_asset_circle, ImageSource.create(R.drawable.imgly_sticker_shapes_circle)),
            new ImageStickerItem("imgly_sticker_shapes_star", R.string.pesdk_sticker_asset_star, ImageSource.create(R.drawable.imgly_sticker_shapes_star))));
  }
}
