/*
 * Binds a disabled custom tool entry to a list row. The first bind sets the label and content
 * description from the item's name, and shows the item's static thumbnail or clears the image. A
 * later bind with a ThumbnailResult replaces the image with a loaded bitmap, or with a drawable
 * when there is no bitmap. Tapping the content holder only closes the editor tooltip, and the
 * holder also shows the selection state.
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
import ly.img.react_native.pesdk.view.CustomToolItemDisabled;

/**
 * The View holder for the {@link ly.img.react_native.pesdk.view.CustomToolItemDisabled}
 */
public class CustomToolItemDisabledViewHolder extends DataSourceListAdapter.DataSourceViewHolder<
    CustomToolItemDisabled, CustomToolItemDisabledViewHolder.ThumbnailResult>
    implements View.OnClickListener {

  /**
   * The view of this view holder.
   */
  @Nullable
  private final TextView textView;
  /**
   * The view of this view holder.
   */
  @Nullable
  private final ImageSourceView imageView;
  /**
   * The view of this view holder.
   */
  public final View contentHolder;
  /**
   * The context of the running application/activity
   */
  private final Context context;

  public CustomToolItemDisabledViewHolder(@NonNull View itemView) {
    super(itemView);
    // findViewById returns null when the layout lacks the id, which is why both bind methods check
    // the label and image before using them.
    textView = itemView.findViewById(R.id.label);
    imageView = itemView.findViewById(R.id.image);
    // Unlike the label and image, contentHolder is used right away, so the inflated layout must
    // contain R.id.contentHolder or the constructor throws.
    contentHolder = itemView.findViewById(R.id.contentHolder);
    contentHolder.setOnClickListener(this);
    context = itemView.getContext();
  }

  @Override
  public void onClick(View v) {
    CustomEditorActivity.closeTooltip();
  }

  @Override
  protected void bindData(CustomToolItemDisabled item) {
    itemView.setContentDescription(item.getName());
    if (textView != null) {
      textView.setText(item.getName());
    }
    if (imageView != null) {

      if (item.hasStaticThumbnail()) {
        imageView.setImageSource(item.getThumbnailSource());
      } else {
        // Clearing the bitmap keeps a reused holder from showing an earlier item's image until a
        // ThumbnailResult arrives.
        imageView.setImageBitmap(null);
      }
    }
  }

  @Override
  protected void bindData(CustomToolItemDisabled item, ThumbnailResult result) {
    if (imageView != null && result != null) {
      // A bitmap takes priority. Otherwise the drawable is set, and it is null when the result
      // came from the bitmap constructor with a null bitmap.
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
   * Each constructor fills only one field, so the other stays null. As a non-static inner class,
   * every instance needs an enclosing view holder.
   */
  public class ThumbnailResult {
    /**
     * The resulting thumbnail if available.
     */
    private Bitmap bitmap;
    /**
     * The resulting thumbnail drawable if available.
     */
    private Drawable drawable;

    ThumbnailResult(Bitmap bitmap) {
      this.bitmap = bitmap;
    }

    ThumbnailResult(Drawable drawable) {
      this.drawable = drawable;
    }
  }
}
