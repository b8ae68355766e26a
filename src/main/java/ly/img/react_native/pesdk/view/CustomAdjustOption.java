/*
 * Defines an adjustment menu item whose enabled state and row layout come from static values in
 * RNPhotoEditorSDKModule rather than from the item's own fields. It is rebuilt from a Parcel
 * through CREATOR and binds to CustomAdjustOptionViewHolder.
 */
package ly.img.react_native.pesdk.view;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomAdjustOptionViewHolder;

public class CustomAdjustOption extends AdjustOption {

    public static final Parcelable.Creator<CustomAdjustOption> CREATOR = new Parcelable.Creator<CustomAdjustOption>() {
        @Override
        public CustomAdjustOption createFromParcel(Parcel source) {
            return new CustomAdjustOption(source);
        }

        @Override
        public CustomAdjustOption[] newArray(int size) {
            return new CustomAdjustOption[size];
        }
    };

    public CustomAdjustOption(int actionId, int nameId, ImageSource icon) {
        super(actionId, nameId, icon);
    }

    public CustomAdjustOption(int actionId, String name, ImageSource icon) {
        super(actionId, name, icon);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * The item is enabled only when its display name appears in the adjustConfig list, so that
     * config must hold the exact strings getName returns; any name not listed disables the item.
     */
    public boolean isEnabled() {
        String enable = getName();
        return RNPhotoEditorSDKModule.adjustConfig.toArrayList().contains(enable);
    }

    protected CustomAdjustOption(Parcel in) {
        super(in);
    }

    @Override
    public int getLayout() {
        int layout;
        // The trial flag is read on every call, so a change to it takes effect the next time the
        // layout is requested.
        if (RNPhotoEditorSDKModule.getTrialFlag()) {
            layout = R.layout.imgly_list_item_option_plus_freetrial;
        } else {
            layout = R.layout.imgly_list_item_option_plus;
        }
        return layout;
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CustomAdjustOptionViewHolder.class;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass writes data, matching the protected constructor, which reads
        // everything back through super(in).
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
