package ly.img.react_native.pesdk.effects;

import ly.img.android.pesdk.assets.overlay.basic.OverlayPackBasic;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.react_native.pesdk.view.CustomOverlayItem;

/**
 * Builds the overlay list for the editor: the stock overlays, each rewrapped as a CustomOverlayItem.
 */
public class CustomOverlayPack {

  /**
   * Every call returns a new pack with new items. Each item keeps the stock item's id, name and
   * thumbnail, so only the item class changes.
   */
  static public DataSourceIdItemList<OverlayItem> getOverlayPack() {
    DataSourceIdItemList<OverlayItem> pack = new DataSourceIdItemList<>();
    for (OverlayItem item : OverlayPackBasic.getOverlayPack()) {
      // The stock id is passed through, so each rewrapped overlay has the same id as the stock
      // overlay. The order is unchanged.
      pack.add(new CustomOverlayItem(item.getId(), item.getName(), item.getThumbnailSource()));
    }
    return pack;
  }
}
