// Stand-in for the photo-editor engine (not served, see README): the focus tool's modes.
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.android.pesdk.utils.DataSourceArrayList;

public class UiConfigFocus {
  private DataSourceArrayList<FocusOption> list = new DataSourceArrayList<>();

  public UiConfigFocus() {
    for (int mode = 0; mode < 5; mode++) {
      list.add(new FocusOption(mode));
    }
  }

  public DataSourceArrayList<FocusOption> getOptionList() {
    return list;
  }

  public UiConfigFocus setOptionList(DataSourceArrayList<FocusOption> list) {
    this.list = list;
    return this;
  }
}
