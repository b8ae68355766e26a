// Stand-in for the photo-editor engine (not served, see README): a colour value.
package ly.img.android.pesdk.backend.model.config;

public class ColorAsset {
  private final int color;

  public ColorAsset(int color) {
    this.color = color;
  }

  public int getColor() {
    return color;
  }
}
