/*
 * Tool entry identical to CustomToolItem in construction, layouts and parceling, differing only in
 * binding its row through CustomToolItemDisabledViewHolder. Because the layout choice is the same,
 * anything this item shows or does differently comes from that view holder. The class adds no
 * state of its own beyond what ToolItem holds.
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
import ly.img.react_native.pesdk.viewholder.CustomToolItemDisabledViewHolder;

public class CustomToolItemDisabled extends ToolItem {
    public CustomToolItemDisabled(@NonNull String id, int name, @Nullable ImageSource previewImage) {
        super(id, name, previewImage);
    }

    public CustomToolItemDisabled(String id, String name, ImageSource previewImage) {
        super(id, name, previewImage);
    }

    @Override
    public int getLayout() {
        // Same rule as CustomToolItem: true from getTrialFlag gives the freetrial layout,
        // otherwise the plain tool layout.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_tool_plus_freetrial : R.layout.imgly_list_item_tool_plus;
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        // The only method whose result differs from CustomToolItem; the adapter creates this
        // holder to bind the row.
        return CustomToolItemDisabledViewHolder.class;
    }

    protected CustomToolItemDisabled(Parcel in) {
        super(in);
    }

    /**
     * Keeps the subclass across parceling, so a restored item still binds through the disabled
     * view holder rather than the one CustomToolItem uses.
     */
    public static final Parcelable.Creator<CustomToolItemDisabled> CREATOR = new Parcelable.Creator<CustomToolItemDisabled>() {
        @Override
        public CustomToolItemDisabled createFromParcel(Parcel source) {
            return new CustomToolItemDisabled(source);
        }

        @Override
        public CustomToolItemDisabled[] newArray(int size) {
            return new CustomToolItemDisabled[size];
        }
    };
}
