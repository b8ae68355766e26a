// Stand-in for the photo-editor engine (not served, see README): a font of the text tool, by its path.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

public class FontItem extends AbstractIdItem {
  public FontItem(String name, String fontPath) {
    super(fontPath, name, 0, null);
  }

  protected FontItem(Parcel in) {
    super(in);
  }

  public String getFontPath() {
    return id;
  }
}
