// Stand-in for the photo-editor engine (not served, see README): how a setting is reverted.
package ly.img.android.pesdk.backend.model.constant;

public enum RevertStrategy {
  PRIMITIVE
}
