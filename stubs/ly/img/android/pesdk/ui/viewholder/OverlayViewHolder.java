// Stand-in for the photo-editor engine (not served, see README): the overlay list's switch for the "none" entry.
package ly.img.android.pesdk.ui.viewholder;

public class OverlayViewHolder {
  public static boolean SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM = false;
}
