// Stand-in for the photo-editor engine (not served, see README): the frame tool's list.
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigFrame {
  private DataSourceIdItemList<FrameItem> list = new DataSourceIdItemList<>();

  public DataSourceIdItemList<FrameItem> getFrameList() {
    return list;
  }

  public UiConfigFrame setFrameList(DataSourceIdItemList<FrameItem> list) {
    this.list = list;
    return this;
  }
}
