package ly.img.react_native.pesdk.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import ly.img.react_native.pesdk.view.CustomTextDesignItem;

/**
 * List row for a CustomTextDesignItem, with the Plus marker on text designs that are not enabled.
 */
public class CustomTextDesignViewHolder extends CustomPlusItemViewHolder<CustomTextDesignItem> {

    /**
     * Only passes the view to the base holder.
     */
    public CustomTextDesignViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The base holder shows the Plus marker when this returns false, so it follows the item's own
     * enabled flag.
     */
    @Override
    protected boolean isEnabled(CustomTextDesignItem item) {
        return item.isEnabled();
    }
}
