package ly.img.react_native.pesdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.ReadableMap;

import ly.img.android.pesdk.ui.activity.PhotoEditorActivity;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.RNPhotoEditorSDKModule;

/**
 * The editor screen that CustomEditorBuilder opens. With the tooltip flag it shows a tooltip until
 * an item is tapped. A non-subscriber who saves with a Plus item chosen is asked, with the texts of
 * alertPromptInfo, to subscribe (RESULT_SUBSCRIBE_PHOTO with targetScreen) or to discard the photo
 * (RESULT_DISCARD).
 */
public class CustomEditorActivity extends PhotoEditorActivity {

    /**
     * Static so that view holders can close it without a reference to the activity. It is set to
     * null once closed, so a second close does nothing.
     */
    private static View tooltip;

    public static void closeTooltip() {
        if (tooltip != null) {
            tooltip.setVisibility(View.GONE);
            tooltip = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read once, at creation. The tooltip is layered over the editor at the bottom
        // centre.
        if (RNPhotoEditorSDKModule._flagTooltip) {
            TextView view = new TextView(this);
            view.setText(R.string.nix_tooltip);
            view.setBackgroundResource(R.drawable.nix_free_trial_badge);
            // View padding is given in pixels, not dp.
            view.setPadding(24, 12, 24, 12);
            addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            tooltip = view;
        }
    }

    @Override
    protected void onAccept() {
        // Subscribers, and edits that use only enabled items, take the normal save.
        // alertPromptInfo must be set, with all five keys, before this point.
        if (!RNPhotoEditorSDKModule._isSubscriber && usesPlusItem()) {
            ReadableMap prompt = RNPhotoEditorSDKModule.alertPromptInfo;
            new AlertDialog.Builder(this)
                    .setTitle(prompt.getString("title"))
                    .setMessage(prompt.getString("message"))
                    .setPositiveButton(prompt.getString("subscribe"), (dialog, which) -> {
                        // Neither button calls super.onAccept, so the edited photo is not
                        // exported. Closing the dialog without a button leaves the editor open.
                        setResult(RNPhotoEditorSDKModule.RESULT_SUBSCRIBE_PHOTO,
                                new Intent().putExtra("targetScreen", prompt.getInt("targetScreen")));
                        finish();
                    })
                    .setNegativeButton(prompt.getString("discard"), (dialog, which) -> {
                        setResult(RNPhotoEditorSDKModule.RESULT_DISCARD);
                        finish();
                    })
                    .show();
        } else {
            super.onAccept();
        }
    }

    /**
     * Whether a chosen item is one the custom items report as not enabled, that is outside the
     * nix* lists of the config.
     */
    private boolean usesPlusItem() {
        for (AbstractItem item : getSelectedItems()) {
            try {
                // The method is found by name among public methods, so any selected item with a
                // public isEnabled() that returns false counts. The first such item ends the
                // search.
                if (!(Boolean) item.getClass().getMethod("isEnabled").invoke(item)) {
                    return true;
                }
            } catch (ReflectiveOperationException e) {
                // stock items have no enabled state: they are free
            }
        }
        return false;
    }
}
