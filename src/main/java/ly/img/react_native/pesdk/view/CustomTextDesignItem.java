/*
 * Text design entry whose row layout follows the module's trial flag, whose enablement depends on
 * its name appearing in the module's text design configuration, and which binds through
 * CustomTextDesignViewHolder. Both public constructors pass their arguments straight to
 * TextDesignItem, and parceling is likewise left to the superclass through the protected
 * constructor.
 */
package ly.img.react_native.pesdk.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.TextDesignItem;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomTextDesignViewHolder;

public class CustomTextDesignItem extends TextDesignItem {
    public CustomTextDesignItem(String id, int nameRes, ImageSource previewSource) {
        super(id, nameRes, previewSource);
    }

    public CustomTextDesignItem(String path, String previewName, ImageSource previewSource) {
        super(path, previewName, previewSource);
    }

    @Override
    public int getLayout() {
        // True selects the freetrial text design layout, false the plain one.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_text_design_plus_freetrial : R.layout.imgly_list_item_text_design_plus;
    }

    public boolean isEnabled() {
        // Matched by name against a list rebuilt from textDesignConfig on each call; an unlisted
        // design reports false.
        return RNPhotoEditorSDKModule.textDesignConfig.toArrayList().contains(getName());
    }

    protected CustomTextDesignItem(Parcel in) {
        super(in);
    }

    /**
     * Public static CREATOR required by Parcelable; returns CustomTextDesignItem instances and
     * arrays.
     */
    public static final Parcelable.Creator<CustomTextDesignItem> CREATOR = new Parcelable.Creator<CustomTextDesignItem>() {
        @Override
        public CustomTextDesignItem createFromParcel(Parcel source) {
            return new CustomTextDesignItem(source);
        }

        @Override
        public CustomTextDesignItem[] newArray(int size) {
            return new CustomTextDesignItem[size];
        }
    };

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        // The adapter creates an instance of this view holder class to bind the row.
        return CustomTextDesignViewHolder.class;
    }
}
