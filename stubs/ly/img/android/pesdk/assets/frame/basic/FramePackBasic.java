// Stand-in for the photo-editor engine (not served, see README): the stock frames.
package ly.img.android.pesdk.assets.frame.basic;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class FramePackBasic {
  public static DataSourceIdItemList<FrameItem> getFramePack() {
    DataSourceIdItemList<FrameItem> pack = new DataSourceIdItemList<>();
    // Only three frames here; the real basic pack holds more.
    pack.add(new FrameItem("imgly_frame_none", R.string.pesdk_frame_asset_none, ImageSource.create(R.drawable.imgly_frame_none)));
    pack.add(new FrameItem("imgly_frame_thin", R.string.pesdk_frame_asset_thin, ImageSource.create(R.drawable.imgly_frame_thin)));
    pack.add(new FrameItem("imgly_frame_thick", R.string.pesdk_frame_asset_thick, ImageSource.create(R.drawable.imgly_frame_thick)));
    return pack;
  }
}
