// Stand-in for the photo-editor engine (not served, see README): a colour of a colour list.
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.backend.model.config.ColorAsset;

public class ColorItem extends AbstractItem {
  private final ColorAsset data;

  public ColorItem(int nameRes, ColorAsset data) {
    super(null, nameRes, null);
    this.data = data;
  }

  public ColorAsset getData() {
    return data;
  }
}
