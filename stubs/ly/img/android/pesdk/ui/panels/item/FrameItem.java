// Stand-in for the photo-editor engine (not served, see README): a frame of the frame list.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FrameItem extends AbstractIdItem {
  public FrameItem(String id, int nameRes, ImageSource thumbnailSource) {
    super(id, null, nameRes, thumbnailSource);
  }

  public FrameItem(String id, String name, ImageSource thumbnailSource) {
    super(id, name, 0, thumbnailSource);
  }

  protected FrameItem(Parcel in) {
    super(in);
  }
}
