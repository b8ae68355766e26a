package ly.img.react_native.pesdk.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import ly.img.react_native.pesdk.view.CustomFolderItem;

/**
 * List row for a CustomFolderItem, with the Plus marker on filter folders that are not enabled.
 */
public class CustomFolderViewHolder extends CustomPlusItemViewHolder<CustomFolderItem> {

    public CustomFolderViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected boolean isEnabled(CustomFolderItem item) {
        return item.isEnabled();
    }
}
