// Stand-in for the photo-editor engine (not served, see README): an option bar entry.
package ly.img.android.pesdk.ui.panels.item;

public class TextDesignQuickOption extends OptionItem {
  public TextDesignQuickOption(int id) {
    super(id);
  }
}
