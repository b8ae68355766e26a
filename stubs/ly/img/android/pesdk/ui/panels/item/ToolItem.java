// Stand-in for the photo-editor engine (not served, see README): a tool of the main menu.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class ToolItem extends AbstractIdItem {
  public ToolItem(String id, int nameRes, ImageSource thumbnailSource) {
    super(id, null, nameRes, thumbnailSource);
  }

  public ToolItem(String id, String name, ImageSource thumbnailSource) {
    super(id, name, 0, thumbnailSource);
  }

  protected ToolItem(Parcel in) {
    super(in);
  }
}
