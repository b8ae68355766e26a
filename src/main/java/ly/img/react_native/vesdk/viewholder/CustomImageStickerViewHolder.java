/*
 * Binds a CustomImageStickerItem into a list cell with a label, an image, a clickable content area
 * and an icon shown when the sticker is not enabled. The item-only bind writes the content
 * description, the enabled state with its icon, the name and any static thumbnail. A later call
 * with a ThumbnailResult replaces the image with its bitmap or, failing that, its drawable.
 * Tapping the content area closes the editor tooltip and then dispatches selection and the item
 * click.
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
import ly.img.react_native.vesdk.view.CustomImageStickerItem;
import ly.img.react_native.vesdk.view.CustomVideoEditorActivity;

public class CustomImageStickerViewHolder extends DataSourceListAdapter.DataSourceViewHolder<CustomImageStickerItem, CustomImageStickerViewHolder.ThumbnailResult> implements View.OnClickListener {

    @Nullable
    private final TextView textView;

    @Nullable
    private final ImageSourceView imageView;

    private boolean isEnabled;

    public final View contentHolder;

    /**
     * Used without a null check in bindData, so the layout must provide the nixPlusText view.
     */
    private final AppCompatImageView nixPlusIcon;

    private final Context context;

    /**
     * The label and image are optional in the layout and then stay null. contentHolder is
     * required, because the click listener is attached to it here.
     */
    public CustomImageStickerViewHolder(@NonNull View itemView) {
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
    protected void bindData(CustomImageStickerItem item) {
        itemView.setContentDescription(item.getName());

        isEnabled = item.isEnabled();
        // Example: a sticker with isEnabled() true hides the icon (GONE). A false value makes it
        // VISIBLE. Setting it on every bind resets whatever the previous item left.
        nixPlusIcon.setVisibility(isEnabled ? View.GONE : View.VISIBLE);

        if (textView != null) {
            textView.setText(item.getName());
        }
        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Resets the image when the sticker has no static thumbnail, so a reused cell does
                // not show another sticker.
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(CustomImageStickerItem item, @Nullable ThumbnailResult thumbnailResult) {
        // Skips the update when the view or the result is missing. A result without a bitmap hands
        // its drawable to the view, which clears the image if that drawable is null too.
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
        // Only contentHolder reflects selection, so selected-state styling must be defined on that
        // view.
        contentHolder.setSelected(isSelected);
    }

    /**
     * Holds either a bitmap or a drawable, never filled by both constructors at once. Being a
     * non-static inner class, it is created through an instance of the enclosing holder.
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
