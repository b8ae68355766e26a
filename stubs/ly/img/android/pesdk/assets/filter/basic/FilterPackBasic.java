// Stand-in for the photo-editor engine (not served, see README): the stock filters: "none" and two folders.
package ly.img.android.pesdk.assets.filter.basic;

import java.util.Arrays;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class FilterPackBasic {
  public static DataSourceIdItemList<AbstractIdItem> getFilterPack() {
    DataSourceIdItemList<AbstractIdItem> pack = new DataSourceIdItemList<>();
    pack.add(new FilterItem("imgly_filter_none", R.string.pesdk_filter_asset_none));
    // Only "none" and two folders of two filters each; the real basic pack holds many more filters
    // and folders.
    pack.add(new FolderItem("imgly_filter_category_duotone", R.string.pesdk_filter_folder_duotone,
        ImageSource.create(R.drawable.pesdk_filter_category_duotone), Arrays.asList(
            new FilterItem("imgly_duotone_desert", R.string.pesdk_filter_asset_duotoneDesert),
            new FilterItem("imgly_duotone_peach", R.string.pesdk_filter_asset_duotonePeach))));
    pack.add(new FolderItem("imgly_filter_category_bw", R.string.pesdk_filter_folder_b_and_w,
        ImageSource.create(R.drawable.pesdk_filter_category_b_w), Arrays.asList(
            new FilterItem("imgly_lut_bw", R.string.pesdk_filter_asset_bw),
            new FilterItem("imgly_lut_x400", R.string.pesdk_filter_asset_x400))));
    return pack;
  }
}
