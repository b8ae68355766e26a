// Stand-in for the photo-editor engine (not served, see README): an option bar entry.
package ly.img.android.pesdk.ui.panels.item;

public class SpaceFillItem extends OptionItem {
  public SpaceFillItem(int id) {
    super(id);
  }
}
