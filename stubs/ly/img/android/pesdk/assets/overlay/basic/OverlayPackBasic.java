// Stand-in for the photo-editor engine (not served, see README): the stock overlays.
package ly.img.android.pesdk.assets.overlay.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class OverlayPackBasic {
  public static DataSourceIdItemList<OverlayItem> getOverlayPack() {
    DataSourceIdItemList<OverlayItem> pack = new DataSourceIdItemList<>();
    // Only three overlays here; the real basic pack holds many more.
    pack.add(new OverlayItem("imgly_overlay_none", R.string.pesdk_overlay_asset_none, ImageSource.create(R.drawable.imgly_overlay_none)));
    pack.add(new OverlayItem("imgly_overlay_grain", R.string.pesdk_overlay_asset_grain, ImageSource.create(R.drawable.imgly_overlay_grain)));
    pack.add(new OverlayItem("imgly_overlay_glow", R.string.pesdk_overlay_asset_glow, ImageSource.create(R.drawable.imgly_overlay_glow)));
    return pack;
  }
}
