// Stand-in for the photo-editor engine (not served, see README): the row of a stock item: name and thumbnail.
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.widgets.ImageSourceView;

public class ItemViewHolder extends DataSourceListAdapter.DataSourceViewHolder<AbstractItem, Object> {
  private final TextView textView;
  private final ImageSourceView imageView;
  private final View contentHolder;

  public ItemViewHolder(@NonNull View itemView) {
    super(itemView);
    textView = itemView.findViewById(R.id.label);
    imageView = itemView.findViewById(R.id.image);
    contentHolder = itemView.findViewById(R.id.contentHolder);
    contentHolder.setOnClickListener(view -> {
      dispatchSelection();
      dispatchOnItemClick();
    });
  }

  @Override
  protected void bindData(AbstractItem item) {
    textView.setText(item.getName());
    imageView.setImageSource(item.getThumbnailSource());
  }

  @Override
  protected void bindData(AbstractItem item, Object result) {
  }

  @Override
  public void setSelectedState(boolean isSelected) {
    contentHolder.setSelected(isSelected);
  }
}
