package app.recycler;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ItemAdapter extends SectionAdapter<BaseItem<?>> {

    /**
     * Each item is its own single model, so removing the item removes exactly that model.
     */
    public void updateItem(@NonNull BaseItem<?> item) {
        notifyModelChanged(item);
    }

    /**
     * Every row the adapter shows, in position order.
     */
    public List<BaseItem<?>> getDataList() {
        return getModels();
    }

    public void removeItem(@NonNull BaseItem<?> item) {
        // The model is removed only if the item was present. The placeholder state is refreshed
        // either way.
        if (items.remove(item)) {
            removeModel(item);
        }
        refreshPlaceholder();
    }

    /**
     * The load-more cell takes the placeholder's place, and its states.
     */
    public void setLoadMoreCell(@NonNull StateItem<?> cell) {
        if (placeholder != cell) {
            removeModel(placeholder);
            placeholder = cell;
        }
    }

    /**
     * Shows the load-more cell after the items; it stays until the next rebuild.
     */
    public void appendLoadMore(@NonNull StateItem<?> cell) {
        setLoadMoreCell(cell);
        if (!isLoadMoreAdded(cell)) {
            placeholderVisible = false;
            setPlaceholderVisible(true);
        }
    }

    public boolean isLoadMoreAdded(@NonNull StateItem<?> cell) {
        return containsModel(cell);
    }

    @NonNull
    @Override
    public Collection<? extends BaseItem<?>> getSectionsOf(@NonNull BaseItem<?> item) {
        return Collections.singletonList(item);
    }

    @NonNull
    @Override
    public Collection<BaseItem<?>> flatten(@NonNull Collection<BaseItem<?>> items) {
        return items;
    }
}
