// Stand-in for the photo-editor engine (not served, see README): a list entry with a string id.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public abstract class AbstractIdItem extends AbstractItem {
  protected String id;

  protected AbstractIdItem(String id, String name, int nameRes, ImageSource thumbnailSource) {
    super(name, nameRes, thumbnailSource);
    this.id = id;
  }

  protected AbstractIdItem(Parcel in) {
    super(in);
    id = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(id);
  }

  public String getId() {
    return id;
  }
}
