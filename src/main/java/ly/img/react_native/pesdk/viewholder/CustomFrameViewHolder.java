package ly.img.react_native.pesdk.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import ly.img.react_native.pesdk.view.CustomFrameItem;

/**
 * List row for a CustomFrameItem, with the Plus marker on frames that are not enabled.
 */
public class CustomFrameViewHolder extends CustomPlusItemViewHolder<CustomFrameItem> {

    public CustomFrameViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected boolean isEnabled(CustomFrameItem item) {
        return item.isEnabled();
    }
}
