/*
 * Binds a CustomFocusOption into a list cell with a label, an image, a clickable content area and
 * an extra icon that marks options which are not enabled. The item-only bind sets the enabled
 * flag, the icon's visibility, the name and any static thumbnail. The second bind applies a
 * ThumbnailResult, preferring its bitmap over its drawable. Clicks close the editor tooltip, then
 * dispatch selection and the item click through the base class.
 */
package ly.img.react_native.vesdk.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.react_native.vesdk.R;
import ly.img.react_native.vesdk.view.CustomFocusOption;
import ly.img.react_native.vesdk.view.CustomVideoEditorActivity;

public class CustomFocusOptionViewHolder extends DataSourceListAdapter.DataSourceViewHolder<CustomFocusOption, CustomFocusOptionViewHolder.ThumbnailResult> implements View.OnClickListener {

    @Nullable
    private final TextView textView;

    @Nullable
    private final ImageSourceView imageView;

    private boolean isEnabled;

    public final View contentHolder;

    /**
     * Looked up by the nixPlusText id and used without a null check, so every layout bound by this
     * holder must contain that view.
     */
    private final AppCompatImageView nixPlusIcon;

    private final Context context;

    /**
     * The label and image may be null when the layout lacks those ids. contentHolder must be
     * present, because it gets the click listener here.
     */
    public CustomFocusOptionViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.label);
        imageView = itemView.findViewById(R.id.image);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        nixPlusIcon = itemView.findViewById(R.id.nixPlusText);
        contentHolder.setOnClickListener(this);
        context = itemView.getContext();
    }

    @Override
    public void onClick(View v) {

        CustomVideoEditorActivity.closeTooltip();
        dispatchSelection();
        dispatchOnItemClick();
    }



    @Override
    protected void bindData(CustomFocusOption item) {
        isEnabled = item.isEnabled();
        // Example: an option whose isEnabled() is false shows the icon. When it is true, the icon
        // becomes GONE and takes no layout space. Visibility is set on every bind, so a reused
        // holder never keeps the previous option's state.
        nixPlusIcon.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        itemView.setContentDescription(item.getName());
        if (textView != null) {
            textView.setText(item.getName());
        }
        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Empties the image so a previously bound option's picture does not linger when
                // this option has no static thumbnail.
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(CustomFocusOption item, @Nullable ThumbnailResult thumbnailResult) {
        // Nothing changes when either the image view or the result is null. Otherwise the bitmap
        // wins, and the drawable, possibly null, is the fallback.
        if (imageView != null && thumbnailResult != null) {
            if (thumbnailResult.bitmap != null) {
                imageView.setImageBitmap(thumbnailResult.bitmap);
            } else {
                imageView.setImageDrawable(thumbnailResult.drawable);
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }

    /**
     * Only one of the two fields is ever set, by whichever constructor ran. As a non-static inner
     * class, it needs an enclosing holder to be created.
     */
    public class ThumbnailResult {
        private Bitmap bitmap;
        private Drawable drawable;

        ThumbnailResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        ThumbnailResult(Drawable drawable) {
            this.drawable = drawable;
        }
    }

}
