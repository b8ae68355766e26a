/*
 * Frame entry for the frame picker that chooses its row layout, checks itself against the module's
 * frame configuration and binds through CustomFrameViewHolder. Construction and parceling forward
 * to FrameItem, so only the layout, enablement and view holder choice differ from the base frame.
 */
package ly.img.react_native.pesdk.view;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.FrameItem;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomFrameViewHolder;

public class CustomFrameItem extends FrameItem {
    public CustomFrameItem(String id, int nameResId, ImageSource stickerSource) {
        super(id, nameResId, stickerSource);
    }

    public CustomFrameItem(String id, String name, ImageSource stickerSource) {
        super(id, name, stickerSource);
    }

    @Override
    public int getLayout() {
        // Constant-first equals keeps a null id from throwing; the 'none' frame gets its own
        // layout regardless of the trial flag, e.g. id imgly_frame_none returns
        // imgly_list_item_none_frame even when the trial flag is true.
        if ("imgly_frame_none".equals(getId())) {
            return R.layout.imgly_list_item_none_frame;
        }
        // All other frames follow the trial flag: true yields the freetrial layout, false the
        // plain frame layout.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_frame_plus_freetrial : R.layout.imgly_list_item_frame_plus;
    }

    public boolean isEnabled() {
        // Matched by display name against a list rebuilt from frameConfig on every call.
        return RNPhotoEditorSDKModule.frameConfig.toArrayList().contains(getName());
    }

    @NonNull
    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CustomFrameViewHolder.class;
    }

    protected CustomFrameItem(Parcel in) {
        super(in);
    }

    /**
     * Lets Android recreate parceled frames as this subclass through the protected constructor.
     */
    public static final Parcelable.Creator<CustomFrameItem> CREATOR = new Parcelable.Creator<CustomFrameItem>() {
        @Override
        public CustomFrameItem createFromParcel(Parcel source) {
            return new CustomFrameItem(source);
        }

        @Override
        public CustomFrameItem[] newArray(int size) {
            return new CustomFrameItem[size];
        }
    };
}
