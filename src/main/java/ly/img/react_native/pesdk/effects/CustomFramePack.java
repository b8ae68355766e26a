package ly.img.react_native.pesdk.effects;

import ly.img.android.pesdk.assets.frame.basic.FramePackBasic;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.react_native.pesdk.view.CustomFrameItem;

/**
 * Builds the frame list for the editor: the stock frames, each rewrapped as a CustomFrameItem.
 */
public class CustomFramePack {

  /**
   * Every call returns a new pack with new items. Each item keeps the stock item's id, name and
   * thumbnail, so only the item class changes.
   */
  static public DataSourceIdItemList<FrameItem> getFramePack() {
    DataSourceIdItemList<FrameItem> pack = new DataSourceIdItemList<>();
    for (FrameItem item : FramePackBasic.getFramePack()) {
      // The stock id is passed through, so each rewrapped frame has the same id as the stock
      // frame. The order is unchanged.
      pack.add(new CustomFrameItem(item.getId(), item.getName(), item.getThumbnailSource()));
    }
    return pack;
  }
}
