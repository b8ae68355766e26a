// Stand-in for the photo-editor engine (not served, see README): shows a list of items, each through its
// own layout and view holder, and reports the item that was tapped.
package ly.img.android.pesdk.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.pesdk.ui.panels.item.AbstractItem;

public class DataSourceListAdapter extends RecyclerView.Adapter<DataSourceListAdapter.DataSourceViewHolder> {
  public interface OnItemClickListener {
    void onItemClick(AbstractItem item);
  }

  private List<? extends AbstractItem> data = new ArrayList<>();
  /** Each view type: the index of an item's layout and holder class in this list. */
  private final List<AbstractItem> types = new ArrayList<>();
  private AbstractItem selection;
  private OnItemClickListener onItemClickListener;

  public void setData(List<? extends AbstractItem> data) {
    this.data = data;
    notifyDataSetChanged();
  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  public void setSelection(AbstractItem selection) {
    this.selection = selection;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  public int getItemViewType(int position) {
    AbstractItem item = data.get(position);
    for (int i = 0; i < types.size(); i++) {
      if (types.get(i).getLayout() == item.getLayout() && types.get(i).getViewHolderClass() == item.getViewHolderClass()) {
        return i;
      }
    }
    types.add(item);
    return types.size() - 1;
  }

  @NonNull
  @Override
  public DataSourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    AbstractItem type = types.get(viewType);
    View view = LayoutInflater.from(parent.getContext()).inflate(type.getLayout(), parent, false);
    try {
      return type.getViewHolderClass().getConstructor(View.class).newInstance(view);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onBindViewHolder(@NonNull DataSourceViewHolder holder, int position) {
    AbstractItem item = data.get(position);
    holder.adapter = this;
    holder.item = item;
    holder.bindData(item);
    holder.setSelectedState(item == selection);
  }

  public abstract static class DataSourceViewHolder<T, R> extends RecyclerView.ViewHolder {
    private DataSourceListAdapter adapter;
    private AbstractItem item;

    public DataSourceViewHolder(@NonNull View itemView) {
      super(itemView);
    }

    protected abstract void bindData(T data);

    protected abstract void bindData(T data, R result);

    public abstract void setSelectedState(boolean isSelected);

    protected void dispatchSelection() {
      if (item.isSelectable()) {
        adapter.setSelection(item);
      }
    }

    protected void dispatchOnItemClick() {
      if (adapter.onItemClickListener != null) {
        adapter.onItemClickListener.onItemClick(item);
      }
    }
  }
}
