// Stand-in for the photo-editor engine (not served, see README): the colour picker entry of a colour list.
package ly.img.android.pesdk.ui.panels.item;

public class ColorPipetteItem extends ColorItem {
  public ColorPipetteItem(int nameRes) {
    super(nameRes, null);
  }
}
