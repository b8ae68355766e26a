/*
 * Tool entry for the editor's tool list that keeps ToolItem's id, name and preview image handling
 * and replaces only the row layout and the view holder. Unlike the content items here, it has no
 * isEnabled check against a module configuration. CustomToolItemDisabled uses the same layouts but
 * binds through its own view holder.
 */
package ly.img.react_native.pesdk.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ToolItem;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomDefaultViewHolder;

public class CustomToolItem extends ToolItem {
    public CustomToolItem(@NonNull String id, int name, @Nullable ImageSource previewImage) {
        super(id, name, previewImage);
    }

    public CustomToolItem(String id, String name, ImageSource previewImage) {
        super(id, name, previewImage);
    }

    @Override
    public int getLayout() {
        // The trial flag is checked on every call; true gives the freetrial tool layout, false the
        // plain one.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_tool_plus_freetrial : R.layout.imgly_list_item_tool_plus;
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        // Rows bind through CustomDefaultViewHolder, which is where this class differs from
        // CustomToolItemDisabled.
        return CustomDefaultViewHolder.class;
    }

    protected CustomToolItem(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds parceled tools as CustomToolItem through the protected constructor.
     */
    public static final Parcelable.Creator<CustomToolItem> CREATOR = new Parcelable.Creator<CustomToolItem>() {
        @Override
        public CustomToolItem createFromParcel(Parcel source) {
            return new CustomToolItem(source);
        }

        @Override
        public CustomToolItem[] newArray(int size) {
            return new CustomToolItem[size];
        }
    };
}
