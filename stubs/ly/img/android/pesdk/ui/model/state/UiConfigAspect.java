// Stand-in for the photo-editor engine (not served, see README): the transform tool's crop ratios.
package ly.img.android.pesdk.ui.model.state;

import java.util.ArrayList;

import ly.img.android.pesdk.ui.panels.item.CropAspectItem;

public class UiConfigAspect {
  private ArrayList<CropAspectItem> list = new ArrayList<>();

  public ArrayList<CropAspectItem> getAspectList() {
    return list;
  }

  public UiConfigAspect setAspectList(ArrayList<CropAspectItem> list) {
    this.list = list;
    return this;
  }
}
