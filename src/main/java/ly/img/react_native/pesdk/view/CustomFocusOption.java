package ly.img.react_native.pesdk.view;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.FocusOption;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;
import ly.img.react_native.pesdk.viewholder.CustomFocusOptionViewHolder;

/**
 * Focus entry made from a focus mode id; its layout follows the trial flag and its enabled state
 * comes from the focus config.
 */
public class CustomFocusOption extends FocusOption {
    public CustomFocusOption(int focusMode) {
        super(focusMode);
    }

    @Override
    public int getLayout() {
        // Each trial-flag state chooses a different layout, and the check runs on every call.
        return RNPhotoEditorSDKModule.getTrialFlag() ? R.layout.imgly_list_item_option_plus_freetrial : R.layout.imgly_list_item_option_plus;
    }

    /**
     * The name must match a focus config entry exactly, case included.
     */
    public boolean isEnabled() {
        return RNPhotoEditorSDKModule.focusConfig.toArrayList().contains(getName());
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return CustomFocusOptionViewHolder.class;
    }
}
