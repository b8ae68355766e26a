/*
 * Overlay entry for the overlay picker that adds a special case for the 'none' overlay, gates
 * availability on the module's overlay configuration and binds through CustomOverlayViewHolder.
 * The preview source and parceling stay with OverlayItem through the forwarded constructors.
 */
package ly.img.react_native.pesdk.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.viewholder.OverlayViewHolder;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomOverlayViewHolder;

public class CustomOverlayItem extends OverlayItem {
    public CustomOverlayItem(String id, int nameResId, ImageSource previewSource) {
        super(id, nameResId, previewSource);
    }

    public CustomOverlayItem(String id, String name, ImageSource previewSource) {
        super(id, name, previewSource);
    }

    @Override
    public int getLayout() {
        // The 'none' overlay gets the thumbnail layout only when OverlayViewHolder's static
        // preview switch is on; with the switch off it falls through to the trial-dependent
        // layouts like any other overlay.
        if (this.id.equals("imgly_overlay_none") && OverlayViewHolder.SHOW_PREVIEW_IMAGE_ON_NONE_OVERLAY_ITEM) {
            return R.layout.imgly_list_item_overlay_thumbnail;
        }
        // True from getTrialFlag picks the freetrial overlay layout, otherwise the plain one.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_overlay_plus_freetrial : R.layout.imgly_list_item_overlay_plus;
    }

    public boolean isEnabled() {
        // Compares the overlay's name against a list rebuilt from overlayConfig on each call.
        return RNPhotoEditorSDKModule.overlayConfig.toArrayList().contains(getName());
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CustomOverlayViewHolder.class;
    }

    protected CustomOverlayItem(Parcel in) {
        super(in);
    }

    /**
     * Parcelable creator, so parceled overlays come back as CustomOverlayItem rather than
     * OverlayItem.
     */
    public static final Parcelable.Creator<CustomOverlayItem> CREATOR = new Parcelable.Creator<CustomOverlayItem>() {
        @Override
        public CustomOverlayItem createFromParcel(Parcel source) {
            return new CustomOverlayItem(source);
        }

        @Override
        public CustomOverlayItem[] newArray(int size) {
            return new CustomOverlayItem[size];
        }
    };
}
