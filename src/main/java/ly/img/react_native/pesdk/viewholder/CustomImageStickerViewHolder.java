/*
 * Binds a CustomImageStickerItem to one row of a DataSourceListAdapter list. The single-argument
 * bindData fills the content description, label and static thumbnail, and shows nixPlusIcon when
 * the item is not enabled. The two-argument bindData applies an asynchronously supplied
 * ThumbnailResult, preferring its bitmap over its drawable. Tapping contentHolder closes the
 * editor tooltip and then dispatches selection followed by the item click. Selection is reflected
 * on contentHolder.
 */
package ly.img.react_native.pesdk.viewholder;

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
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.view.CustomEditorActivity;
import ly.img.react_native.pesdk.view.CustomImageStickerItem;

public class CustomImageStickerViewHolder
        extends DataSourceListAdapter.DataSourceViewHolder<CustomImageStickerItem,
        CustomImageStickerViewHolder.ThumbnailResult> implements View.OnClickListener {

    private final AppCompatImageView nixPlusIcon;

    @Nullable
    private final ImageSourceView imageView;

    @Nullable
    private final TextView textView;

    private boolean isEnabled;

    public final View contentHolder;

    private final Context context;

    /**
     * Label and image lookups may return null when the layout lacks them. contentHolder and
     * nixPlusIcon are used unguarded, so R.id.contentHolder and R.id.nixPlusText must exist in the
     * layout.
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
    public void onClick(View view) {
        // The tooltip is dismissed before anything is dispatched, and selection goes out before
        // the item click.
        CustomEditorActivity.closeTooltip();
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    protected void bindData(CustomImageStickerItem item) {
        itemView.setContentDescription(item.getName());
        isEnabled = item.isEnabled();
        // The icon is GONE for enabled stickers and VISIBLE for disabled ones. GONE also collapses
        // the space the icon would take.
        nixPlusIcon.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        if (textView != null) {
            textView.setText(item.getName());
        }
        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // With no static thumbnail the image is reset to null, so a reused holder drops
                // the previous sticker's picture until a ThumbnailResult is bound.
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(CustomImageStickerItem item, ThumbnailResult result) {
        if (imageView != null && result != null) {
            // The bitmap is checked first. A result made from a null bitmap has a null drawable
            // too, so the image ends up cleared.
            if (result.bitmap != null) {
                imageView.setImageBitmap(result.bitmap);
            } else {
                imageView.setImageDrawable(result.drawable);
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        // The selection flag is set on contentHolder rather than itemView.
        contentHolder.setSelected(isSelected);
    }

    /**
     * Wraps a single thumbnail as a bitmap or a drawable; each constructor fills just one field
     * and leaves the other null. As a non-static inner class, each instance belongs to a holder
     * instance.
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
