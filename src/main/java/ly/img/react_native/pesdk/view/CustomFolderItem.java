/*
 * Folder entry for the editor's item lists that picks its row layout from the module's trial flag,
 * reports whether its name appears in the module's filter configuration, and binds through
 * CustomFolderViewHolder. The four public constructors only forward to FolderItem, so naming and
 * the folder's child list stay with the superclass. The Parcel constructor and CREATOR let Android
 * rebuild the item as this subclass rather than as a plain FolderItem.
 */
package ly.img.react_native.pesdk.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.FolderItem;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomFolderViewHolder;

public class CustomFolderItem extends FolderItem {
    public CustomFolderItem(@Nullable String id, @Nullable ImageSource thumbnailSource, List folderDataSource) {
        super(id, thumbnailSource, folderDataSource);
    }

    public CustomFolderItem(@StringRes int nameResId, @Nullable ImageSource thumbnailSource, List folderDataSource) {
        super(nameResId, thumbnailSource, folderDataSource);
    }

    public CustomFolderItem(String id, @StringRes int nameResId, @Nullable ImageSource thumbnailSource, List folderDataSource) {
        super(id, nameResId, thumbnailSource, folderDataSource);
    }

    public CustomFolderItem(String id, @Nullable String name, @Nullable ImageSource thumbnailSource, List folderDataSource) {
        super(id, name, thumbnailSource, folderDataSource);
    }

    @Override
    public int getLayout() {
        // The trial flag is read on each call, so a flag changed at runtime affects rows laid out
        // afterwards; true selects the freetrial layout variant and false the plain one.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_folder_plus_freetrial : R.layout.imgly_list_item_folder_plus;
    }

    public boolean isEnabled() {
        // Builds a fresh list from the static filterConfig on every call and matches it against
        // the display name, not the id, so an item whose name is not listed reports false.
        return RNPhotoEditorSDKModule.filterConfig.toArrayList().contains(getName());
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CustomFolderViewHolder.class;
    }

    protected CustomFolderItem(Parcel in) {
        super(in);
    }

    /**
     * Android looks up this public static field named CREATOR to unparcel items; createFromParcel
     * delegates to the protected Parcel constructor, and newArray returns an array typed to this
     * subclass.
     */
    public static final Parcelable.Creator<CustomFolderItem> CREATOR = new Parcelable.Creator<CustomFolderItem>() {
        @Override
        public CustomFolderItem createFromParcel(Parcel in) {
            return new CustomFolderItem(in);
        }

        @Override
        public CustomFolderItem[] newArray(int size) {
            return new CustomFolderItem[size];
        }
    };
}
