// Stand-in for the photo-editor engine (not served, see README): a list that a list view shows.
package ly.img.android.pesdk.utils;

import java.util.ArrayList;
import java.util.List;

public class DataSourceArrayList<T> extends ArrayList<T> {
  /** Replaces the content with the given items. */
  public void set(List<? extends T> items) {
    clear();
    addAll(items);
  }
}
