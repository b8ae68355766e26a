// Stand-in for the photo-editor engine (not served, see README): the filter tool's list.
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigFilter {
  private DataSourceIdItemList<AbstractIdItem> list = new DataSourceIdItemList<>();

  public DataSourceIdItemList<AbstractIdItem> getFilterList() {
    return list;
  }

  public UiConfigFilter setFilterList(DataSourceIdItemList<AbstractIdItem> list) {
    this.list = list;
    return this;
  }
}
