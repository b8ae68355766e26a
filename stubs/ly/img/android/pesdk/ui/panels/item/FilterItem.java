// Stand-in for the photo-editor engine (not served, see README): a filter of the filter list.
package ly.img.android.pesdk.ui.panels.item;

public class FilterItem extends AbstractIdItem {
  public FilterItem(String id, int nameRes) {
    super(id, null, nameRes, null);
  }
}
