// Stand-in for the photo-editor engine (not served, see README): a list of items with ids.
package ly.img.android.pesdk.ui.utils;

import ly.img.android.pesdk.utils.DataSourceArrayList;

public class DataSourceIdItemList<T> extends DataSourceArrayList<T> {
}
