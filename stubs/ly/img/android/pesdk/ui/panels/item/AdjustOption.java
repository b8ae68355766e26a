// Stand-in for the photo-editor engine (not served, see README): a tool of the adjustment list.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class AdjustOption extends OptionItem {
  public AdjustOption(int id, int nameRes, ImageSource icon) {
    super(id, null, nameRes, icon);
  }

  public AdjustOption(int id, String name, ImageSource icon) {
    super(id, name, 0, icon);
  }

  protected AdjustOption(Parcel in) {
    super(in);
  }
}
