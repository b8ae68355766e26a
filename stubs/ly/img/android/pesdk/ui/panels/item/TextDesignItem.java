// Stand-in for the photo-editor engine (not served, see README): a layout of the text design list.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class TextDesignItem extends AbstractIdItem {
  public TextDesignItem(String id, int nameRes, ImageSource thumbnailSource) {
    super(id, null, nameRes, thumbnailSource);
  }

  public TextDesignItem(String id, String name, ImageSource thumbnailSource) {
    super(id, name, 0, thumbnailSource);
  }

  protected TextDesignItem(Parcel in) {
    super(in);
  }
}
