package ly.img.react_native.pesdk.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import ly.img.react_native.pesdk.view.CustomOverlayItem;

/**
 * List row for a CustomOverlayItem, with the Plus marker on overlays that are not enabled.
 */
public class CustomOverlayViewHolder extends CustomPlusItemViewHolder<CustomOverlayItem> {

    public CustomOverlayViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected boolean isEnabled(CustomOverlayItem item) {
        return item.isEnabled();
    }
}
