/*
 * Binds a CustomToolItem into one list cell made of a label, an image and a clickable content
 * area. The adapter base class drives it through two bind calls. The first, with the item alone,
 * sets the name and any static thumbnail. The second, with a ThumbnailResult, swaps in a bitmap or
 * drawable. A click on the content area closes the editor tooltip and then reports the selection
 * and the click back through the base class.
 */
package ly.img.react_native.vesdk.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.react_native.vesdk.R;
import ly.img.react_native.vesdk.view.CustomToolItem;
import ly.img.react_native.vesdk.view.CustomVideoEditorActivity;

public class CustomDefaultViewHolder extends DataSourceListAdapter.DataSourceViewHolder<CustomToolItem, CustomDefaultViewHolder.ThumbnailResult> implements View.OnClickListener {

    @Nullable
    private final TextView textView;

    @Nullable
    private final ImageSourceView imageView;

    public final View contentHolder;
    private final Context context;

    /**
     * findViewById returns null when the layout has no label or image id, so those two fields may
     * be null. contentHolder must exist, because a listener is set on it straight away.
     */
    public CustomDefaultViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.label);
        imageView = itemView.findViewById(R.id.image);
        contentHolder = itemView.findViewById(R.id.contentHolder);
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
    protected void bindData(CustomToolItem item) {
        itemView.setContentDescription(item.getName());
        if (textView != null) {
            textView.setText(item.getName());
        }
        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Clears any image left by an earlier bind of this holder, so an item without a
                // static thumbnail shows no picture rather than a stale one.
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(CustomToolItem item, @Nullable ThumbnailResult thumbnailResult) {
        // A null result leaves the current image as it is. A result without a bitmap falls back to
        // its drawable, which may itself be null and then empties the image.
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
        // Selection is marked on contentHolder, not itemView, so only that inner view's
        // selected-state styling changes.
        contentHolder.setSelected(isSelected);
    }

    /**
     * Each constructor fills exactly one field and leaves the other null, which is why the bind
     * checks the bitmap first. Because this is a non-static inner class, creating one needs an
     * enclosing holder instance.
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
