// Stand-in for the photo-editor engine (not served, see README): a crop ratio that the transform tool offers.
package ly.img.android.pesdk.backend.model.config;

public class CropAspectAsset {
  private final String id;
  private final int width;
  private final int height;
  private final boolean isMaskedCrop;

  public CropAspectAsset(String id, int width, int height, boolean isMaskedCrop) {
    this.id = id;
    this.width = width;
    this.height = height;
    this.isMaskedCrop = isMaskedCrop;
  }
}
