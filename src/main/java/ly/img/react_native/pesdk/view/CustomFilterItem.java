package ly.img.react_native.pesdk.view;

import ly.img.android.pesdk.ui.panels.item.FilterItem;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;

/**
 * Filter entry whose enabled state comes from the filter config.
 */
public class CustomFilterItem extends FilterItem {
    public CustomFilterItem(String id, int nameResId) {
        super(id, nameResId);
    }

    /**
     * contains uses equals, so the name must match a config entry exactly, case included. The list
     * is rebuilt on every call.
     */
    public boolean isEnabled() {
        // Matched by name against the filter config, like the folders that hold the filters.
        return RNPhotoEditorSDKModule.filterConfig.toArrayList().contains(getName());
    }
}
