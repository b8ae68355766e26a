// Stand-in for the photo-editor engine (not served, see README): an undo or redo button.
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class HistoryOption extends OptionItem {
  public HistoryOption(int id, int iconRes, boolean isRedo) {
    super(id, null, 0, ImageSource.create(iconRes));
  }
}
