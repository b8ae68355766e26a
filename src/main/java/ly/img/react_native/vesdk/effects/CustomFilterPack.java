/*
 * Builds the filter tool's list as a two-level tree: a top row holding a "none" entry followed by
 * seven folder entries, each folder wrapping a group of filter items. The single static method
 * creates the outer list, then repeatedly fills one scratch list with CustomFilterItem entries and
 * passes it, with a category label and thumbnail, to a new CustomFolderItem. The order of the add
 * calls fixes the order in which entries appear. No state lives outside the method, and each call
 * builds a fresh tree.
 */
package ly.img.react_native.vesdk.effects;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;
import ly.img.react_native.vesdk.R;
import ly.img.react_native.vesdk.view.CustomFilterItem;
import ly.img.react_native.vesdk.view.CustomFolderItem;

/**
 * List with all the items that are part of the default filter tool
 */
public class CustomFilterPack {
    /**
     * Returns a new list on every call with eight top-level entries: the none item at index 0 and
     * folders at indices 1 through 7, in the order duotone, black and white, vintage, smooth,
     * cold, warm, legacy.
     */
    public static DataSourceIdItemList<AbstractIdItem> getFilterPack() {
        // Outer list returned to the caller; apart from the none entry it holds only folders,
        // never individual filters.
        DataSourceIdItemList<AbstractIdItem> dataSource = new DataSourceIdItemList<>();
        // Scratch list reused for every folder's children. The same list object is handed to all
        // seven CustomFolderItem constructors and is cleared and refilled between them, so the
        // folders are not given separate list instances.
        DataSourceIdItemList<AbstractIdItem> level2 = new DataSourceIdItemList<>();

        // Added first so it sits at index 0, ahead of all folders. Each CustomFilterItem pairs a
        // string id with a string resource for its label; the id, not the label, is the value that
        // identifies the filter, so editing an id changes which filter the entry refers to.
        dataSource.add(new CustomFilterItem("imgly_filter_none", R.string.pesdk_filter_asset_none));

        // Eight duotone entries; their order here is their order inside the folder.
        level2.add(new CustomFilterItem("imgly_duotone_desert", R.string.pesdk_filter_asset_duotoneDesert));
        level2.add(new CustomFilterItem("imgly_duotone_peach", R.string.pesdk_filter_asset_duotonePeach));
        level2.add(new CustomFilterItem("imgly_duotone_clash", R.string.pesdk_filter_asset_duotoneClash));
        level2.add(new CustomFilterItem("imgly_duotone_plum", R.string.pesdk_filter_asset_duotonePlum));
        level2.add(new CustomFilterItem("imgly_duotone_breezy", R.string.pesdk_filter_asset_duotoneBreezy));
        level2.add(new CustomFilterItem("imgly_duotone_deepblue", R.string.pesdk_filter_asset_duotoneDeepBlue));
        level2.add(new CustomFilterItem("imgly_duotone_frog", R.string.pesdk_filter_asset_duotoneFrog));
        level2.add(new CustomFilterItem("imgly_duotone_sunset", R.string.pesdk_filter_asset_duotoneSunset));

        // The folder takes an id, a label resource, a thumbnail built from a drawable resource
        // through ImageSource.create, and level2 while it holds exactly the eight duotone items
        // added above.
        dataSource.add(new CustomFolderItem("imgly_filter_category_duotone", R.string.pesdk_filter_folder_duotone,
                ImageSource.create(R.drawable.pesdk_filter_category_duotone), level2));

        // Empties level2 so the next folder is given a list that starts with no children; without
        // it the black and white folder would receive a list that still holds the eight duotone
        // items. Seven black and white entries follow.
        level2.clear();
        level2.add(new CustomFilterItem("imgly_lut_ad1920", R.string.pesdk_filter_asset_ad1920));
        level2.add(new CustomFilterItem("imgly_lut_bw", R.string.pesdk_filter_asset_bw));
        level2.add(new CustomFilterItem("imgly_lut_x400", R.string.pesdk_filter_asset_x400));
        level2.add(new CustomFilterItem("imgly_lut_litho", R.string.pesdk_filter_asset_litho));
        level2.add(new CustomFilterItem("imgly_lut_sepiahigh", R.string.pesdk_filter_asset_sepiaHigh));
        level2.add(new CustomFilterItem("imgly_lut_plate", R.string.pesdk_filter_asset_plate));
        level2.add(new CustomFilterItem("imgly_lut_sin", R.string.pesdk_filter_asset_sin));

        // Second folder, index 2 of the outer list.
        dataSource.add(new CustomFolderItem("imgly_filter_category_bw", R.string.pesdk_filter_folder_b_and_w,
                ImageSource.create(R.drawable.pesdk_filter_category_b_w), level2));

        // Clears the previous group again; five vintage entries follow.
        level2.clear();
        level2.add(new CustomFilterItem("imgly_lut_blues", R.string.pesdk_filter_asset_blues));
        level2.add(new CustomFilterItem("imgly_lut_front", R.string.pesdk_filter_asset_front));
        level2.add(new CustomFilterItem("imgly_lut_texas", R.string.pesdk_filter_asset_texas));
        level2.add(new CustomFilterItem("imgly_lut_celsius", R.string.pesdk_filter_asset_celsius));
        level2.add(new CustomFilterItem("imgly_lut_cool", R.string.pesdk_filter_asset_cool));

        // Third folder, which lands at index 3 of the outer list.
        dataSource.add(new CustomFolderItem("imgly_filter_category_vintage",
                R.string.pesdk_filter_folder_vintage, ImageSource.create(R.drawable.pesdk_filter_category_vintage),
                level2));

        // Same clear-then-fill step; six smooth entries follow.
        level2.clear();
        level2.add(new CustomFilterItem("imgly_lut_chest", R.string.pesdk_filter_asset_chest));
        level2.add(new CustomFilterItem("imgly_lut_winter", R.string.pesdk_filter_asset_winter));
        level2.add(new CustomFilterItem("imgly_lut_kdynamic", R.string.pesdk_filter_asset_dynamic));
        level2.add(new CustomFilterItem("imgly_lut_fall", R.string.pesdk_filter_asset_fall));
        level2.add(new CustomFilterItem("imgly_lut_lenin", R.string.pesdk_filter_asset_lenin));
        level2.add(new CustomFilterItem("imgly_lut_pola669", R.string.pesdk_filter_asset_669));

        // Fourth folder, index 4.
        dataSource.add(new CustomFolderItem("imgly_filter_category_smooth", R.string.pesdk_filter_folder_smooth,
                ImageSource.create(R.drawable.pesdk_filter_category_smooth), level2));

        // Same clear-then-fill step; six cold entries follow.
        level2.clear();
        level2.add(new CustomFilterItem("imgly_lut_elder", R.string.pesdk_filter_asset_elder));
        level2.add(new CustomFilterItem("imgly_lut_orchid", R.string.pesdk_filter_asset_orchid));
        level2.add(new CustomFilterItem("imgly_lut_bleached", R.string.pesdk_filter_asset_bleached));
        level2.add(new CustomFilterItem("imgly_lut_bleachedblue", R.string.pesdk_filter_asset_bBlue));
        level2.add(new CustomFilterItem("imgly_lut_breeze", R.string.pesdk_filter_asset_breeze));
        level2.add(new CustomFilterItem("imgly_lut_blueshadows", R.string.pesdk_filter_asset_blueShade));

        // Fifth folder, index 5.
        dataSource.add(new CustomFolderItem("imgly_filter_category_cold", R.string.pesdk_filter_folder_cold,
                ImageSource.create(R.drawable.pesdk_filter_category_cold), level2));

        // Same clear-then-fill step; five warm entries follow.
        level2.clear();
        level2.add(new CustomFilterItem("imgly_lut_sunset", R.string.pesdk_filter_asset_sunset));
        level2.add(new CustomFilterItem("imgly_lut_eighties", R.string.pesdk_filter_asset_80s));
        level2.add(new CustomFilterItem("imgly_lut_evening", R.string.pesdk_filter_asset_evening));
        level2.add(new CustomFilterItem("imgly_lut_k2", R.string.pesdk_filter_asset_k2));
        level2.add(new CustomFilterItem("imgly_lut_nogreen", R.string.pesdk_filter_asset_noGreen));

        // Sixth folder, index 6.
        dataSource.add(new CustomFolderItem("imgly_filter_category_warm", R.string.pesdk_filter_folder_warm,
                ImageSource.create(R.drawable.pesdk_filter_category_warm), level2));

        // Legacy group, the largest at thirty-two entries; a filter added anywhere in this run
        // appears at that position inside the legacy folder.
        level2.clear();
        level2.add(new CustomFilterItem("imgly_lut_ancient", R.string.pesdk_filter_asset_ancient));
        level2.add(new CustomFilterItem("imgly_lut_cottoncandy", R.string.pesdk_filter_asset_candy));
        level2.add(new CustomFilterItem("imgly_lut_classic", R.string.pesdk_filter_asset_classic));
        level2.add(new CustomFilterItem("imgly_lut_colorful", R.string.pesdk_filter_asset_colorful));
        level2.add(new CustomFilterItem("imgly_lut_creamy", R.string.pesdk_filter_asset_creamy));
        level2.add(new CustomFilterItem("imgly_lut_fixie", R.string.pesdk_filter_asset_fixie));
        level2.add(new CustomFilterItem("imgly_lut_food", R.string.pesdk_filter_asset_food));
        level2.add(new CustomFilterItem("imgly_lut_fridge", R.string.pesdk_filter_asset_fridge));
        level2.add(new CustomFilterItem("imgly_lut_clam", R.string.pesdk_filter_asset_glam));
        level2.add(new CustomFilterItem("imgly_lut_gobblin", R.string.pesdk_filter_asset_goblin));
        level2.add(new CustomFilterItem("imgly_lut_highcontrast", R.string.pesdk_filter_asset_hicon));
        level2.add(new CustomFilterItem("imgly_lut_highcarb", R.string.pesdk_filter_asset_carb));
        level2.add(new CustomFilterItem("imgly_lut_k1", R.string.pesdk_filter_asset_k1));
        level2.add(new CustomFilterItem("imgly_lut_k6", R.string.pesdk_filter_asset_k6));
        level2.add(new CustomFilterItem("imgly_lut_keen", R.string.pesdk_filter_asset_keen));
        level2.add(new CustomFilterItem("imgly_lut_lomo", R.string.pesdk_filter_asset_lomo));
        level2.add(new CustomFilterItem("imgly_lut_lomo100", R.string.pesdk_filter_asset_lomo100));
        level2.add(new CustomFilterItem("imgly_lut_lucid", R.string.pesdk_filter_asset_lucid));
        level2.add(new CustomFilterItem("imgly_lut_mellow", R.string.pesdk_filter_asset_mellow));
        level2.add(new CustomFilterItem("imgly_lut_neat", R.string.pesdk_filter_asset_neat));
        level2.add(new CustomFilterItem("imgly_lut_pale", R.string.pesdk_filter_asset_pale));
        level2.add(new CustomFilterItem("imgly_lut_pitched", R.string.pesdk_filter_asset_pitched));
        level2.add(new CustomFilterItem("imgly_lut_polasx", R.string.pesdk_filter_asset_sx));
        level2.add(new CustomFilterItem("imgly_lut_pro400", R.string.pesdk_filter_asset_pro400));
        level2.add(new CustomFilterItem("imgly_lut_quozi", R.string.pesdk_filter_asset_quozi));
        level2.add(new CustomFilterItem("imgly_lut_settled", R.string.pesdk_filter_asset_settled));
        level2.add(new CustomFilterItem("imgly_lut_seventies", R.string.pesdk_filter_asset_70s));
        level2.add(new CustomFilterItem("imgly_lut_soft", R.string.pesdk_filter_asset_soft));
        level2.add(new CustomFilterItem("imgly_lut_steel", R.string.pesdk_filter_asset_steel));
        level2.add(new CustomFilterItem("imgly_lut_summer", R.string.pesdk_filter_asset_summer));
        level2.add(new CustomFilterItem("imgly_lut_tender", R.string.pesdk_filter_asset_tender));
        level2.add(new CustomFilterItem("imgly_lut_twilight", R.string.pesdk_filter_asset_twilight));

        // Last folder, index 7 of the outer list; anything added to dataSource after this line
        // would follow it in the top row.
        dataSource.add(new CustomFolderItem("imgly_filter_category_legacy", R.string.pesdk_filter_folder_legacy,
                ImageSource.create(R.drawable.pesdk_filter_category_legacy), level2));

        // Leaves level2 empty after the last folder is built; level2 itself is never returned,
        // only the outer list.
        level2.clear();
        return dataSource;
    }
}
