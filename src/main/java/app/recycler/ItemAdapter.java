package app.recycler;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.Collections;

public class ItemAdapter extends SectionAdapter<BaseItem<?>> {

    /**
     * Each item is its own single model, so removing the item removes exactly that model.
     */
    public void updateItem(@NonNull BaseItem<?> item) {
        notifyModelChanged(item);
    }

    public void removeItem(@NonNull BaseItem<?> item) {
        // The model is removed only if the item was present. The placeholder state is refreshed
        // either way.
        if (items.remove(item)) {
            removeModel(item);
        }
        refreshPlaceholder();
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
