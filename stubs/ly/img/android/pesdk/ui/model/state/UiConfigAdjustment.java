// Stand-in for the photo-editor engine (not served, see README): the adjustment tool's options.
package ly.img.android.pesdk.ui.model.state;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.utils.DataSourceArrayList;

public class UiConfigAdjustment {
  private DataSourceArrayList<AdjustOption> list = new DataSourceArrayList<>();

  public UiConfigAdjustment() {
    int[] names = {R.string.pesdk_adjustments_button_brightnessTool, R.string.pesdk_adjustments_button_contrastTool,
        R.string.pesdk_adjustments_button_saturationTool, R.string.pesdk_adjustments_button_exposureTool,
        R.string.pesdk_adjustments_button_temperatureTool, R.string.pesdk_adjustments_button_sharpnessTool};
    for (int i = 0; i < names.length; i++) {
      // All six options share one icon here; the real list has more adjustments, each with its own
      // icon.
      list.add(new AdjustOption(i, names[i], ImageSource.create(R.drawable.imgly_icon_tool_adjust)));
    }
  }

  public DataSourceArrayList<AdjustOption> getOptionList() {
    return list;
  }

  public UiConfigAdjustment setOptionList(DataSourceArrayList<AdjustOption> list) {
    this.list = list;
    return this;
  }
}
