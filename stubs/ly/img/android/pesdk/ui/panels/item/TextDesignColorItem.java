// Stand-in for the photo-editor engine (not served, see README): a colour of the text design list.
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.backend.model.config.ColorAsset;

public class TextDesignColorItem extends ColorItem {
  public TextDesignColorItem(int nameRes, ColorAsset data) {
    super(nameRes, data);
  }
}
