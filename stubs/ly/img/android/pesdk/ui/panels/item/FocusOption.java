// Stand-in for the photo-editor engine (not served, see README): a focus mode of the focus list; the mode
// gives its name and icon.
package ly.img.android.pesdk.ui.panels.item;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;

public class FocusOption extends OptionItem {
  private static final int[] NAMES = {R.string.pesdk_focus_button_none, R.string.pesdk_focus_button_radial,
      R.string.pesdk_focus_button_mirrored, R.string.pesdk_focus_button_linear, R.string.pesdk_focus_button_gaussian};

  public FocusOption(int focusMode) {
    super(focusMode, null, NAMES[focusMode], ImageSource.create(R.drawable.imgly_icon_tool_focus));
  }
}
