// Stand-in for the photo-editor engine (not served, see README): a button of an option bar, with a number id.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class OptionItem extends AbstractItem {
  protected int id;

  public OptionItem(int id) {
    this(id, null, 0, null);
  }

  protected OptionItem(int id, String name, int nameRes, ImageSource thumbnailSource) {
    super(name, nameRes, thumbnailSource);
    this.id = id;
  }

  protected OptionItem(Parcel in) {
    super(in);
    id = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(id);
  }

  public int getId() {
    return id;
  }
}
