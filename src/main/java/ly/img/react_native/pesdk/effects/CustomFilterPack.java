/*
 * Builds the filter menu as a nested list: a single "none" filter entry first, then seven folder
 * entries that each hold their own group of filter items. Each filter item is keyed by an
 * identifier string and labelled by a string resource. One scratch list is filled with a
 * category's items, wrapped in a folder with a name resource and a thumbnail image, appended to
 * the outer list, then cleared before the next category is filled. The method keeps no state
 * between calls, so every call constructs fresh item objects.
 */
package ly.img.react_native.pesdk.effects;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.view.CustomFilterItem;
import ly.img.react_native.pesdk.view.CustomFolderItem;

/**
 * Holds only a static factory, so nothing here needs an instance.
 */
public class CustomFilterPack {

  /**
   * Returns the outer list in display order: index 0 is the none entry, and indexes 1 to 7 are the
   * duotone, black and white, vintage, smooth, cold, warm and legacy folders, in that order.
   * Reordering the folder blocks below reorders the menu, as long as each block still ends with
   * its clear.
   */
  static public DataSourceIdItemList<AbstractIdItem> getFilterPack() {
    // Outer list handed back to the caller. It receives only top-level entries, either the none
    // filter or a folder, and never a category filter on its own.
    DataSourceIdItemList<AbstractIdItem> pack = new DataSourceIdItemList<>();
    // Scratch list reused for every category instead of allocating one list per folder, so its
    // contents at each folder's construction depend on the clear calls between blocks.
    DataSourceIdItemList<AbstractIdItem> categoryFilters = new DataSourceIdItemList<>();

    // Added to the outer list directly rather than inside a folder, so it sits at the top level
    // ahead of every folder.
    pack.add(new CustomFilterItem(
      "imgly_filter_none",
      R.string.pesdk_filter_asset_none
    ));

    // Each filter item pairs an identifier string with a label resource. The duotone group built
    // here holds eight items.
    categoryFilters.add(new CustomFilterItem("imgly_duotone_desert", R.string.pesdk_filter_asset_duotoneDesert));
    categoryFilters.add(new CustomFilterItem("imgly_duotone_peach", R.string.pesdk_filter_asset_duotonePeach));
    categoryFilters.add(new CustomFilterItem("imgly_duotone_clash", R.string.pesdk_filter_asset_duotoneClash));
    categoryFilters.add(new CustomFilterItem("imgly_duotone_plum", R.string.pesdk_filter_asset_duotonePlum));
    categoryFilters.add(new CustomFilterItem("imgly_duotone_breezy", R.string.pesdk_filter_asset_duotoneBreezy));
    categoryFilters.add(new CustomFilterItem("imgly_duotone_deepblue", R.string.pesdk_filter_asset_duotoneDeepBlue));
    categoryFilters.add(new CustomFilterItem("imgly_duotone_frog", R.string.pesdk_filter_asset_duotoneFrog));
    categoryFilters.add(new CustomFilterItem("imgly_duotone_sunset", R.string.pesdk_filter_asset_duotoneSunset));
    // The folder takes an identifier, a label resource, a thumbnail built from a drawable resource
    // through ImageSource.create, and the scratch list as it stands at this moment, which holds
    // eight items here.
    pack.add(new CustomFolderItem("imgly_filter_category_duotone", R.string.pesdk_filter_folder_duotone,
      ImageSource.create(R.drawable.pesdk_filter_category_duotone), categoryFilters
    ));
    // Empties the scratch list so the seven black and white filters added next are not appended
    // after the eight duotone ones. Dropping any of these clear calls would make every later group
    // start with the previous groups' items.
    categoryFilters.clear();

    // Black and white group, seven items, wrapped in the folder added just below.
    categoryFilters.add(new CustomFilterItem("imgly_lut_ad1920", R.string.pesdk_filter_asset_ad1920));
    categoryFilters.add(new CustomFilterItem("imgly_lut_bw", R.string.pesdk_filter_asset_bw));
    categoryFilters.add(new CustomFilterItem("imgly_lut_x400", R.string.pesdk_filter_asset_x400));
    categoryFilters.add(new CustomFilterItem("imgly_lut_litho", R.string.pesdk_filter_asset_litho));
    categoryFilters.add(new CustomFilterItem("imgly_lut_sepiahigh", R.string.pesdk_filter_asset_sepiaHigh));
    categoryFilters.add(new CustomFilterItem("imgly_lut_plate", R.string.pesdk_filter_asset_plate));
    categoryFilters.add(new CustomFilterItem("imgly_lut_sin", R.string.pesdk_filter_asset_sin));
    // Same folder shape as the duotone one: identifier, label, thumbnail drawable, then the filled
    // scratch list.
    pack.add(new CustomFolderItem("imgly_filter_category_bw", R.string.pesdk_filter_folder_b_and_w,
      ImageSource.create(R.drawable.pesdk_filter_category_b_w), categoryFilters
    ));
    categoryFilters.clear();

    // Vintage group, five items.
    categoryFilters.add(new CustomFilterItem("imgly_lut_blues", R.string.pesdk_filter_asset_blues));
    categoryFilters.add(new CustomFilterItem("imgly_lut_front", R.string.pesdk_filter_asset_front));
    categoryFilters.add(new CustomFilterItem("imgly_lut_texas", R.string.pesdk_filter_asset_texas));
    categoryFilters.add(new CustomFilterItem("imgly_lut_celsius", R.string.pesdk_filter_asset_celsius));
    categoryFilters.add(new CustomFilterItem("imgly_lut_cool", R.string.pesdk_filter_asset_cool));
    pack.add(new CustomFolderItem("imgly_filter_category_vintage", R.string.pesdk_filter_folder_vintage,
      ImageSource.create(R.drawable.pesdk_filter_category_vintage), categoryFilters
    ));
    categoryFilters.clear();

    // Smooth group, six items.
    categoryFilters.add(new CustomFilterItem("imgly_lut_chest", R.string.pesdk_filter_asset_chest));
    categoryFilters.add(new CustomFilterItem("imgly_lut_winter", R.string.pesdk_filter_asset_winter));
    categoryFilters.add(new CustomFilterItem("imgly_lut_kdynamic", R.string.pesdk_filter_asset_dynamic));
    categoryFilters.add(new CustomFilterItem("imgly_lut_fall", R.string.pesdk_filter_asset_fall));
    categoryFilters.add(new CustomFilterItem("imgly_lut_lenin", R.string.pesdk_filter_asset_lenin));
    categoryFilters.add(new CustomFilterItem("imgly_lut_pola669", R.string.pesdk_filter_asset_669));
    pack.add(new CustomFolderItem("imgly_filter_category_smooth", R.string.pesdk_filter_folder_smooth,
      ImageSource.create(R.drawable.pesdk_filter_category_smooth), categoryFilters
    ));
    categoryFilters.clear();

    // Cold group, six items.
    categoryFilters.add(new CustomFilterItem("imgly_lut_elder", R.string.pesdk_filter_asset_elder));
    categoryFilters.add(new CustomFilterItem("imgly_lut_orchid", R.string.pesdk_filter_asset_orchid));
    categoryFilters.add(new CustomFilterItem("imgly_lut_bleached", R.string.pesdk_filter_asset_bleached));
    categoryFilters.add(new CustomFilterItem("imgly_lut_bleachedblue", R.string.pesdk_filter_asset_bBlue));
    categoryFilters.add(new CustomFilterItem("imgly_lut_breeze", R.string.pesdk_filter_asset_breeze));
    categoryFilters.add(new CustomFilterItem("imgly_lut_blueshadows", R.string.pesdk_filter_asset_blueShade));
    pack.add(new CustomFolderItem("imgly_filter_category_cold", R.string.pesdk_filter_folder_cold,
      ImageSource.create(R.drawable.pesdk_filter_category_cold), categoryFilters
    ));
    categoryFilters.clear();

    // Warm group, five items.
    categoryFilters.add(new CustomFilterItem("imgly_lut_sunset", R.string.pesdk_filter_asset_sunset));
    categoryFilters.add(new CustomFilterItem("imgly_lut_eighties", R.string.pesdk_filter_asset_80s));
    categoryFilters.add(new CustomFilterItem("imgly_lut_evening", R.string.pesdk_filter_asset_evening));
    categoryFilters.add(new CustomFilterItem("imgly_lut_k2", R.string.pesdk_filter_asset_k2));
    categoryFilters.add(new CustomFilterItem("imgly_lut_nogreen", R.string.pesdk_filter_asset_noGreen));
    pack.add(new CustomFolderItem("imgly_filter_category_warm", R.string.pesdk_filter_folder_warm,
      ImageSource.create(R.drawable.pesdk_filter_category_warm), categoryFilters
    ));
    categoryFilters.clear();

    // Legacy group, the largest with thirty-two items. Across the seven folders that makes 8 + 7 +
    // 5 + 6 + 6 + 5 + 32 = 69 filters, plus the none entry, for 70 filter items built per call.
    categoryFilters.add(new CustomFilterItem("imgly_lut_ancient", R.string.pesdk_filter_asset_ancient));
    categoryFilters.add(new CustomFilterItem("imgly_lut_cottoncandy", R.string.pesdk_filter_asset_candy));
    categoryFilters.add(new CustomFilterItem("imgly_lut_classic", R.string.pesdk_filter_asset_classic));
    categoryFilters.add(new CustomFilterItem("imgly_lut_colorful", R.string.pesdk_filter_asset_colorful));
    categoryFilters.add(new CustomFilterItem("imgly_lut_creamy", R.string.pesdk_filter_asset_creamy));
    categoryFilters.add(new CustomFilterItem("imgly_lut_fixie", R.string.pesdk_filter_asset_fixie));
    categoryFilters.add(new CustomFilterItem("imgly_lut_food", R.string.pesdk_filter_asset_food));
    categoryFilters.add(new CustomFilterItem("imgly_lut_fridge", R.string.pesdk_filter_asset_fridge));
    categoryFilters.add(new CustomFilterItem("imgly_lut_clam", R.string.pesdk_filter_asset_glam));
    categoryFilters.add(new CustomFilterItem("imgly_lut_gobblin", R.string.pesdk_filter_asset_goblin));
    categoryFilters.add(new CustomFilterItem("imgly_lut_highcontrast", R.string.pesdk_filter_asset_hicon));
    categoryFilters.add(new CustomFilterItem("imgly_lut_highcarb", R.string.pesdk_filter_asset_carb));
    categoryFilters.add(new CustomFilterItem("imgly_lut_k1", R.string.pesdk_filter_asset_k1));
    categoryFilters.add(new CustomFilterItem("imgly_lut_k6", R.string.pesdk_filter_asset_k6));
    categoryFilters.add(new CustomFilterItem("imgly_lut_keen", R.string.pesdk_filter_asset_keen));
    categoryFilters.add(new CustomFilterItem("imgly_lut_lomo", R.string.pesdk_filter_asset_lomo));
    categoryFilters.add(new CustomFilterItem("imgly_lut_lomo100", R.string.pesdk_filter_asset_lomo100));
    categoryFilters.add(new CustomFilterItem("imgly_lut_lucid", R.string.pesdk_filter_asset_lucid));
    categoryFilters.add(new CustomFilterItem("imgly_lut_mellow", R.string.pesdk_filter_asset_mellow));
    categoryFilters.add(new CustomFilterItem("imgly_lut_neat", R.string.pesdk_filter_asset_neat));
    categoryFilters.add(new CustomFilterItem("imgly_lut_pale", R.string.pesdk_filter_asset_pale));
    categoryFilters.add(new CustomFilterItem("imgly_lut_pitched", R.string.pesdk_filter_asset_pitched));
    categoryFilters.add(new CustomFilterItem("imgly_lut_polasx", R.string.pesdk_filter_asset_sx));
    categoryFilters.add(new CustomFilterItem("imgly_lut_pro400", R.string.pesdk_filter_asset_pro400));
    categoryFilters.add(new CustomFilterItem("imgly_lut_quozi", R.string.pesdk_filter_asset_quozi));
    categoryFilters.add(new CustomFilterItem("imgly_lut_settled", R.string.pesdk_filter_asset_settled));
    categoryFilters.add(new CustomFilterItem("imgly_lut_seventies", R.string.pesdk_filter_asset_70s));
    categoryFilters.add(new CustomFilterItem("imgly_lut_soft", R.string.pesdk_filter_asset_soft));
    categoryFilters.add(new CustomFilterItem("imgly_lut_steel", R.string.pesdk_filter_asset_steel));
    categoryFilters.add(new CustomFilterItem("imgly_lut_summer", R.string.pesdk_filter_asset_summer));
    categoryFilters.add(new CustomFilterItem("imgly_lut_tender", R.string.pesdk_filter_asset_tender));
    categoryFilters.add(new CustomFilterItem("imgly_lut_twilight", R.string.pesdk_filter_asset_twilight));
    // Last folder appended, which brings the outer list to its final size of eight entries.
    pack.add(new CustomFolderItem("imgly_filter_category_legacy", R.string.pesdk_filter_folder_legacy,
      ImageSource.create(R.drawable.pesdk_filter_category_legacy), categoryFilters
    ));
    // Final clear leaves the scratch list empty after the last folder. The list is local and is
    // not returned, so it goes out of scope here.
    categoryFilters.clear();

    // Returns eight top-level entries: the none filter at index 0 followed by the seven folders in
    // the order they were added above.
    return pack;
  }
}
