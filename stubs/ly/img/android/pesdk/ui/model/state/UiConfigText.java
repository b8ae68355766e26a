// Stand-in for the photo-editor engine (not served, see README): the text tool's fonts.
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigText {
  private DataSourceIdItemList<FontItem> list = new DataSourceIdItemList<>();

  public DataSourceIdItemList<FontItem> getFontList() {
    return list;
  }

  public UiConfigText setFontList(DataSourceIdItemList<FontItem> list) {
    this.list = list;
    return this;
  }
}
