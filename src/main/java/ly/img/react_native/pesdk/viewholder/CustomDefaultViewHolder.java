/*
 * Binds a CustomToolItem to one row of a DataSourceListAdapter list. The single-argument bindData
 * sets the label, the content description and any static thumbnail. The two-argument bindData
 * later applies a ThumbnailResult that holds either a bitmap or a drawable. A tap on contentHolder
 * closes the editor tooltip and then dispatches selection and the item click, and the selected
 * state is shown on contentHolder.
 */
package ly.img.react_native.pesdk.viewholder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.view.CustomEditorActivity;
import ly.img.react_native.pesdk.view.CustomToolItem;

public class CustomDefaultViewHolder
        extends DataSourceListAdapter.DataSourceViewHolder<CustomToolItem,
        CustomDefaultViewHolder.ThumbnailResult> implements View.OnClickListener {


    @Nullable
    private final ImageSourceView imageView;

    @Nullable
    private final TextView textView;

    public final View contentHolder;

    private final Context context;

    /**
     * The label and image may be missing from the inflated layout, so they stay nullable and every
     * use checks them. contentHolder is used without a check, so the layout must provide
     * R.id.contentHolder.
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
    public void onClick(View view) {
        // The tooltip is closed first, and selection is dispatched before the item click callback
        // runs.
        CustomEditorActivity.closeTooltip();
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
                // Without a static thumbnail the image is cleared, so a reused holder does not
                // keep showing its previous item's picture until a ThumbnailResult arrives.
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(CustomToolItem item, ThumbnailResult result) {
        if (imageView != null && result != null) {
            // A bitmap takes precedence. Each constructor sets only one field, so a result built
            // from a null bitmap falls through to setImageDrawable(null) and clears the image.
            if (result.bitmap != null) {
                imageView.setImageBitmap(result.bitmap);
            } else {
                imageView.setImageDrawable(result.drawable);
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        // The selected flag goes on contentHolder, not itemView, so state-dependent backgrounds
        // must be defined on that view.
        contentHolder.setSelected(isSelected);
    }

    /**
     * Carries one thumbnail form for the two-argument bindData. Because it is a non-static inner
     * class, each instance needs an enclosing holder.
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
