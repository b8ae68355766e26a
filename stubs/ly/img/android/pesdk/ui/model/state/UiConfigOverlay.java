// Stand-in for the photo-editor engine (not served, see README): the overlay tool's list.
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigOverlay {
  private DataSourceIdItemList<OverlayItem> list = new DataSourceIdItemList<>();

  public DataSourceIdItemList<OverlayItem> getOverlayList() {
    return list;
  }

  public UiConfigOverlay setOverlayList(DataSourceIdItemList<OverlayItem> list) {
    this.list = list;
    return this;
  }
}
