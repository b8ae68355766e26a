// Stand-in for the photo-editor engine (not served, see README): an option bar switch.
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ToggleOption extends OptionItem {
  public ToggleOption(int id, int nameRes, int iconRes) {
    super(id, null, nameRes, ImageSource.create(iconRes));
  }
}
