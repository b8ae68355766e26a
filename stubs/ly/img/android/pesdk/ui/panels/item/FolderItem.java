// Stand-in for the photo-editor engine (not served, see README): an entry that opens a list of its own;
// it keeps a copy of the items it is given.
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;

public class FolderItem extends AbstractIdItem {
  private final ArrayList<AbstractItem> folderDataSource = new ArrayList<>();

  public FolderItem(String id, ImageSource thumbnailSource, List<? extends AbstractItem> folderDataSource) {
    this(id, null, 0, thumbnailSource, folderDataSource);
  }

  public FolderItem(int nameRes, ImageSource thumbnailSource, List<? extends AbstractItem> folderDataSource) {
    this(null, null, nameRes, thumbnailSource, folderDataSource);
  }

  public FolderItem(String id, int nameRes, ImageSource thumbnailSource, List<? extends AbstractItem> folderDataSource) {
    this(id, null, nameRes, thumbnailSource, folderDataSource);
  }

  public FolderItem(String id, String name, ImageSource thumbnailSource, List<? extends AbstractItem> folderDataSource) {
    this(id, name, 0, thumbnailSource, folderDataSource);
  }

  private FolderItem(String id, String name, int nameRes, ImageSource thumbnailSource,
      List<? extends AbstractItem> folderDataSource) {
    super(id, name, nameRes, thumbnailSource);
    this.folderDataSource.addAll(folderDataSource);
  }

  protected FolderItem(Parcel in) {
    super(in);
  }

  public List<AbstractItem> getFolderDataSource() {
    return folderDataSource;
  }
}
