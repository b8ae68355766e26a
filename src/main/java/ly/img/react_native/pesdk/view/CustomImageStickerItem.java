/*
 * Image sticker entry whose row layout follows the module's trial flag and whose enablement comes
 * from the module's sticker configuration. Unlike the folder, font, frame, overlay and text design
 * items, it looks up its id in that configuration rather than its name. Constructors and parceling
 * forward to ImageStickerItem, and rows bind through CustomImageStickerViewHolder.
 */
package ly.img.react_native.pesdk.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.StringRes;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomImageStickerViewHolder;

public class CustomImageStickerItem extends ImageStickerItem {
    public CustomImageStickerItem(final String id, @StringRes final int titleResId, final ImageSource stickerSource) {
        super(id, titleResId, stickerSource);
    }

    public CustomImageStickerItem(String id, String title, ImageSource stickerSource) {
        super(id, title, stickerSource);
    }

    @Override
    public int getLayout() {
        // True selects the freetrial layout, false the plain sticker layout.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_sticker_plus_freetrial : R.layout.imgly_list_item_sticker_plus;
    }

    public boolean isEnabled() {
        // Rebuilds the list from stickerConfig on each call and looks up getId(), so a sticker
        // listed only by its title reports false.
        return RNPhotoEditorSDKModule.stickerConfig.toArrayList().contains(getId());
    }

    /**
     * Returns the view holder class the adapter uses to bind this sticker's row.
     */
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CustomImageStickerViewHolder.class;
    }

    protected CustomImageStickerItem(final Parcel in) {
        super(in);
    }

    /**
     * Android's unparceling hook; createFromParcel goes through the protected constructor so
     * restored stickers keep this subclass.
     */
    public static final Parcelable.Creator<CustomImageStickerItem> CREATOR = new Parcelable.Creator<CustomImageStickerItem>() {
        @Override
        public CustomImageStickerItem createFromParcel(final Parcel source) {
            return new CustomImageStickerItem(source);
        }

        @Override
        public CustomImageStickerItem[] newArray(final int size) {
            return new CustomImageStickerItem[size];
        }
    };
}
