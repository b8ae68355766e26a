package ly.img.react_native.pesdk.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import ly.img.react_native.pesdk.view.CustomFontItem;

/**
 * List row for a CustomFontItem, with the Plus marker on fonts that are not enabled.
 */
public class CustomFontViewHolder extends CustomPlusItemViewHolder<CustomFontItem> {

    public CustomFontViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected boolean isEnabled(CustomFontItem item) {
        return item.isEnabled();
    }
}
