package ly.img.react_native.pesdk.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import ly.img.react_native.pesdk.view.CustomAdjustOption;

/**
 * List row for a CustomAdjustOption, with the Plus marker on adjust options that are not enabled.
 */
public class CustomAdjustOptionViewHolder extends CustomPlusItemViewHolder<CustomAdjustOption> {

    public CustomAdjustOptionViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected boolean isEnabled(CustomAdjustOption item) {
        return item.isEnabled();
    }
}
