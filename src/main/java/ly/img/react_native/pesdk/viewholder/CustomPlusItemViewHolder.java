/*
 * Binds an editor item into a list row. The label and content description come from the item name.
 * The thumbnail is either a static source set in the first bind or a bitmap or drawable delivered
 * later to the second bindData. Tapping the content holder hides the editor tooltip, then selects
 * the item and reports the click, and the selected state is drawn on the content holder.
 */
package ly.img.react_native.pesdk.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;
import ly.img.react_native.pesdk.R;
import ly.img.react_native.pesdk.view.CustomEditorActivity;

/**
 * List row shared by the custom items' view holders: name, thumbnail and the Plus marker, shown
 * when the item is not enabled. Each subclass says how its item reports that.
 */
public abstract class CustomPlusItemViewHolder<T extends AbstractItem>
        extends DataSourceListAdapter.DataSourceViewHolder<T, CustomPlusItemViewHolder.ThumbnailResult>
        implements View.OnClickListener {

    /**
     * Not marked nullable: every layout used with these holders must contain R.id.nixPlusText.
     */
    private final AppCompatImageView nixPlusIcon;

    /**
     * Layouts may leave out the image and label views, so both fields are nullable and every use
     * checks them.
     */
    @Nullable
    private final ImageSourceView imageView;

    @Nullable
    private final TextView textView;

    /**
     * Unlike the nullable views, contentHolder is used in the constructor, so every layout must
     * contain R.id.contentHolder.
     */
    public final View contentHolder;

    public CustomPlusItemViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.label);
        imageView = itemView.findViewById(R.id.image);
        contentHolder = itemView.findViewById(R.id.contentHolder);
        nixPlusIcon = itemView.findViewById(R.id.nixPlusText);
        // The listener sits on contentHolder, not on the whole row, so only that area selects the
        // item.
        contentHolder.setOnClickListener(this);
    }

    protected abstract boolean isEnabled(T item);

    @Override
    public void onClick(View view) {
        // The tooltip is hidden on the first tap on any such row; later calls find it already null
        // and do nothing.
        CustomEditorActivity.closeTooltip();
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    protected void bindData(T item) {
        // Both states are set on each bind, so recycled rows stay correct.
        nixPlusIcon.setVisibility(isEnabled(item) ? View.GONE : View.VISIBLE);
        itemView.setContentDescription(item.getName());
        if (textView != null) {
            textView.setText(item.getName());
        }
        if (imageView != null) {
            // A row without a static thumbnail has its old image cleared, so a recycled row
            // doesn't show the previous item's picture before the second bindData supplies one.
            if (item.hasStaticThumbnail()) {
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(T item, ThumbnailResult result) {
        if (imageView != null && result != null) {
            if (result.bitmap != null) {
                imageView.setImageBitmap(result.bitmap);
            } else {
                imageView.setImageDrawable(result.drawable);
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        contentHolder.setSelected(isSelected);
    }

    /**
     * Holds either a bitmap or a drawable, depending on which constructor made it; the other field
     * stays null.
     */
    public static class ThumbnailResult {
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
