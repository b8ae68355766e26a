/*
 * Binds a CustomFocusOption to one row of a DataSourceListAdapter list, and marks disabled options
 * with nixPlusIcon. The single-argument bindData sets the enabled flag, the icon visibility, the
 * label, the content description and any static thumbnail. The two-argument bindData then applies
 * a ThumbnailResult holding a bitmap or a drawable. A tap on contentHolder closes the editor
 * tooltip before dispatching selection and then the item click. The selected state is drawn on
 * contentHolder.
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
import ly.img.react_native.pesdk.view.CustomFocusOption;

public class CustomFocusOptionViewHolder
        extends DataSourceListAdapter.DataSourceViewHolder<CustomFocusOption,
        CustomFocusOptionViewHolder.ThumbnailResult> implements View.OnClickListener {

    private final AppCompatImageView nixPlusIcon;

    @Nullable
    private final ImageSourceView imageView;

    @Nullable
    private final TextView textView;

    private boolean isEnabled;

    public final View contentHolder;

    private final Context context;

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
    public void onClick(View view) {
        // Closing the tooltip comes first, then selection is dispatched ahead of the click
        // callback.
        CustomEditorActivity.closeTooltip();
        dispatchSelection();
        dispatchOnItemClick();
    }

    @Override
    protected void bindData(CustomFocusOption item) {
        isEnabled = item.isEnabled();
        // When isEnabled is false the icon is VISIBLE. When it is true the icon is GONE, which
        // also removes the space it takes in the layout.
        nixPlusIcon.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
        itemView.setContentDescription(item.getName());
        if (textView != null) {
            textView.setText(item.getName());
        }
        if (imageView != null) {
            if (item.hasStaticThumbnail()) {
                imageView.setImageSource(item.getThumbnailSource());
            } else {
                // Clearing the bitmap keeps a recycled holder from showing the prior option's
                // image while no ThumbnailResult has been bound yet.
                imageView.setImageBitmap(null);
            }
        }
    }

    @Override
    protected void bindData(CustomFocusOption item, ThumbnailResult result) {
        if (imageView != null && result != null) {
            // The bitmap wins when present; otherwise the drawable is used, and it is null when
            // the result came from the Bitmap constructor with a null argument.
            if (result.bitmap != null) {
                imageView.setImageBitmap(result.bitmap);
            } else {
                imageView.setImageDrawable(result.drawable);
            }
        }
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        // Only contentHolder reflects selection, so selectors must live on that view.
        contentHolder.setSelected(isSelected);
    }

    /**
     * Holds exactly one of a bitmap or a drawable, depending on which constructor built it.
     * Instances require an enclosing holder because the class is not static.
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
