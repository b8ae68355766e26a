// Stand-in for the photo-editor engine (not served, see README): an entry of one of the editor's lists,
// drawn with its own layout and view holder.
package ly.img.android.pesdk.ui.panels.item;

import android.app.ActivityThread;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.ItemViewHolder;

public abstract class AbstractItem implements Parcelable {
  protected String name;
  protected int nameRes;
  protected ImageSource thumbnailSource;

  protected AbstractItem(String name, int nameRes, ImageSource thumbnailSource) {
    this.name = name;
    this.nameRes = nameRes;
    this.thumbnailSource = thumbnailSource;
  }

  protected AbstractItem(Parcel in) {
    name = in.readString();
    nameRes = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeInt(nameRes);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /** The given name, else the text of the name resource. */
  public String getName() {
    return name != null || nameRes == 0 ? name : ActivityThread.currentApplication().getString(nameRes);
  }

  public ImageSource getThumbnailSource() {
    return thumbnailSource;
  }

  public boolean hasStaticThumbnail() {
    return thumbnailSource != null;
  }

  public boolean isSelectable() {
    return true;
  }

  public int getLayout() {
    return R.layout.imgly_list_item;
  }

  public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
    return ItemViewHolder.class;
  }
}
