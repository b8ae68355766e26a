// Stand-in for the photo-editor engine (not served, see README): the stock fonts, the device's families.
package ly.img.android.pesdk.assets.font.basic;

import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class FontPackBasic {
  public static DataSourceIdItemList<FontItem> getFontPack() {
    DataSourceIdItemList<FontItem> pack = new DataSourceIdItemList<>();
    pack.add(new FontItem("Sans", "sans-serif"));
    pack.add(new FontItem("Serif", "serif"));
    pack.add(new FontItem("Mono", "monospace"));
    return pack;
  }
}
