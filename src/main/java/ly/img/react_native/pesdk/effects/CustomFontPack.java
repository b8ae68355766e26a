package ly.img.react_native.pesdk.effects;

import ly.img.android.pesdk.assets.font.basic.FontPackBasic;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.react_native.pesdk.view.CustomFontItem;

/**
 * Builds the font list for the editor: the stock fonts, each rewrapped as a CustomFontItem.
 */
public class CustomFontPack {

  /**
   * Every call returns a new pack with new items, each keeping the stock font's name and path.
   */
  static public DataSourceIdItemList<FontItem> getFontPack() {
    DataSourceIdItemList<FontItem> pack = new DataSourceIdItemList<>();
    for (FontItem item : FontPackBasic.getFontPack()) {
      // Items follow the stock pack's order, and the stock items are only read, never changed or
      // added.
      pack.add(new CustomFontItem(item.getName(), item.getFontPath()));
    }
    return pack;
  }
}
