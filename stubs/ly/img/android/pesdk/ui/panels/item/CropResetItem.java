// Stand-in for the photo-editor engine (not served, see README): the reset button of the transform tool.
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.ui.R;

public class CropResetItem extends CropAspectItem {
  public CropResetItem() {
    super("imgly_crop_reset", R.string.pesdk_transform_button_reset);
  }
}
