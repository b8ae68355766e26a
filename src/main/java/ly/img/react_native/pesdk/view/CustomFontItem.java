/*
 * Font entry for the text tool's font list that swaps in its own layout and view holder while
 * FontItem keeps the name and path through the forwarded constructor. The row layout depends on
 * the module's trial flag, and availability is decided by whether the font's name is listed in the
 * module's text configuration.
 */
package ly.img.react_native.pesdk.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.FontItem;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomFontViewHolder;

public class CustomFontItem extends FontItem {
    public CustomFontItem(final String name, final String path) {
        super(name, path);
    }

    @Override
    public int getLayout() {
        // True from getTrialFlag selects the freetrial row layout, otherwise the plain font
        // layout.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_font_plus_freetrial : R.layout.imgly_list_item_font_plus;
    }

    public boolean isEnabled() {
        // Checks membership by name against a list rebuilt from textConfig on each call.
        return RNPhotoEditorSDKModule.textConfig.toArrayList().contains(getName());
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CustomFontViewHolder.class;
    }

    protected CustomFontItem(Parcel in) {
        super(in);
    }

    /**
     * Required for Parcelable; rebuilds unparceled fonts as CustomFontItem through the protected
     * constructor.
     */
    public static final Parcelable.Creator<CustomFontItem> CREATOR = new Parcelable.Creator<CustomFontItem>() {
        @Override
        public CustomFontItem createFromParcel(Parcel source) {
            return new CustomFontItem(source);
        }

        @Override
        public CustomFontItem[] newArray(int size) {
            return new CustomFontItem[size];
        }
    };
}
