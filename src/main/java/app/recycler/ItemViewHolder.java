/*
 * Holder that binds a BaseItem, remembers it as currentItem and later unbinds it; unbinding does
 * nothing unless an item is bound.
 */
package app.recycler;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ItemViewHolder extends RecyclerView.ViewHolder {

  @Nullable public BaseItem currentItem;

  public ItemViewHolder(View itemView) {
    super(itemView);
  }

  public void bindItem(@NonNull BaseItem item, @Nullable List<Object> payLoads) {
    // A non-empty payload list takes the partial path, while null or empty does a full onBind. In
    // both paths the pre binder runs after the item's own binding.
    if (payLoads != null && payLoads.isEmpty() == false) {
      item.bindWithPayloads(this, payLoads);
      if(item.getPreCallback() !=null){
        item.getPreCallback().bind(this);
      }
    } else {
      item.onBind(this);
      if(item.getPreCallback() !=null){
        item.getPreCallback().bind(this);
      }
    }
    currentItem = item;
  }

  public boolean isItemAnimating() {
    return currentItem != null && currentItem.hasAnimations();
  }

  public void unbindItem() {
    if (currentItem == null) {
      return;
    }
    currentItem.onUnbind(this);
    if(currentItem.getPostCallback() !=null){
      currentItem.getPostCallback().bind(this);
    }
    currentItem = null;
  }
}
