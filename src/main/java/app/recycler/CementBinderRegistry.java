/*
 * Holds the models shown by a RecyclerView and keeps the view in step with them. Each add, insert,
 * remove or replace first edits the models list and then sends the matching notify call, so only
 * the changed rows are rebound or animated. getItemViewType records one model per view type, and
 * onCreateViewHolder later reads that model for the layout to inflate and for the holder factory.
 * Each new holder then gets every registered click and long-click binder attached. Binding,
 * recycling and window attach or detach are passed on to the holder and its current item.
 */
package app.recycler;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.binder.CementBinder;
import app.recycler.binder.CementLongClickBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The adapter under every list: it shows a list of models (BaseItem), each bound to a view of its
 * own layout, and hands clicks on the holders' views to the registered binders.
 */
public abstract class CementBinderRegistry extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Makes the holder for an item's inflated layout.
     */
    public interface ViewHolderCreator<VH extends ItemViewHolder> {
        /**
         * Must return a holder for the given inflated view, never null.
         */
        @NonNull
        VH create(@NonNull View view);
    }

    /**
     * The live list behind the adapter. getModels returns this same list, so changes made through
     * it send no notify calls.
     */
    private final List<BaseItem<?>> models = new ArrayList<>();
    // One model of each view type, for the layout and the holder creator of that type.
    private final SparseArray<BaseItem<?>> typeModels = new SparseArray<>();
    /**
     * Binders attach only in onCreateViewHolder, so a binder added after holders exist reaches
     * only holders created later.
     */
    private final List<CementBinder<?>> binders = new ArrayList<>();
    private final List<CementLongClickBinder<?>> longClickBinders = new ArrayList<>();

    @NonNull
    public List<BaseItem<?>> getModels() {
        return models;
    }

    @Nullable
    public BaseItem<?> getModel(int position) {
        // Out of range gives null rather than throwing. For example, with 3 models both -1 and 3
        // return null.
        return position >= 0 && position < models.size() ? models.get(position) : null;
    }

    public int indexOfModel(@Nullable BaseItem<?> model) {
        // Matches by equals and returns the first equal model's index, or -1 when there is none.
        return models.indexOf(model);
    }

    public boolean containsModel(@Nullable BaseItem<?> model) {
        return models.contains(model);
    }

    /**
     * The models strictly between start and end; a null start counts from the first model, a
     * null or absent end runs to the last.
     */
    @NonNull
    public List<BaseItem<?>> getModelsBetween(@Nullable BaseItem<?> start, @Nullable BaseItem<?> end) {
        // An absent start gives indexOf -1, and -1 + 1 = 0, so it counts from the first model, as
        // a null start does. With models [A,B,C,D], start B and end D give from 2 and to 3, which
        // returns [C]. An end before the start returns an empty list. The result is always a new
        // list.
        int from = start == null ? 0 : models.indexOf(start) + 1;
        int to = end == null ? -1 : models.indexOf(end);
        if (to < 0) {
            to = models.size();
        }
        return from <= to ? new ArrayList<>(models.subList(from, to)) : new ArrayList<BaseItem<?>>();
    }

    public void addModel(@Nullable BaseItem<?> model) {
        insertModel(models.size(), model);
    }

    public void addModels(@NonNull Collection<? extends BaseItem<?>> values) {
        insertModels(models.size(), values);
    }

    public void insertModel(int index, @Nullable BaseItem<?> model) {
        // A null model is ignored, so the list never holds null.
        if (model == null) {
            return;
        }
        // The index is clamped into range. With 3 models, index 10 becomes 3 (an append) and -2
        // becomes 0.
        index = Math.max(0, Math.min(index, models.size()));
        models.add(index, model);
        notifyItemInserted(index);
    }

    public void insertModelBefore(@Nullable BaseItem<?> model, @Nullable BaseItem<?> anchor) {
        // When the anchor is not in the list, nothing is inserted. This also holds for the other
        // anchor-based inserts.
        int index = models.indexOf(anchor);
        if (index >= 0) {
            insertModel(index, model);
        }
    }

    public void insertModelAfter(@Nullable BaseItem<?> model, @Nullable BaseItem<?> anchor) {
        int index = models.indexOf(anchor);
        if (index >= 0) {
            insertModel(index + 1, model);
        }
    }

    public void insertModelsBefore(@NonNull Collection<? extends BaseItem<?>> values, @Nullable BaseItem<?> anchor) {
        int index = models.indexOf(anchor);
        if (index >= 0) {
            insertModels(index, values);
        }
    }

    public void insertModelsAfter(@NonNull Collection<? extends BaseItem<?>> values, @Nullable BaseItem<?> anchor) {
        int index = models.indexOf(anchor);
        if (index >= 0) {
            insertModels(index + 1, values);
        }
    }

    /**
     * The index is not clamped. Every caller passes either the size or an index taken from
     * indexOf.
     */
    private void insertModels(int index, @NonNull Collection<? extends BaseItem<?>> values) {
        // An empty collection returns early, so no zero-length range insert is sent.
        if (values.isEmpty()) {
            return;
        }
        models.addAll(index, values);
        notifyItemRangeInserted(index, values.size());
    }

    public void removeModel(@Nullable BaseItem<?> model) {
        // Only the first model equal to the argument is removed.
        int index = models.indexOf(model);
        if (index >= 0) {
            models.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeAllModels() {
        // The count is read before clearing because it is needed for the range notify. A count of
        // 0 notifies an empty range.
        int count = models.size();
        models.clear();
        notifyItemRangeRemoved(0, count);
    }

    public void notifyModelChanged(@Nullable BaseItem<?> model) {
        notifyModelChanged(model, null);
    }

    /**
     * The payload reaches onBindViewHolder's payload list for a partial rebind. A null payload
     * asks for a full rebind.
     */
    public void notifyModelChanged(@Nullable BaseItem<?> model, @Nullable Object payload) {
        int index = models.indexOf(model);
        if (index >= 0) {
            notifyItemChanged(index, payload);
        }
    }

    /**
     * Replaces the whole list. Models that are the same item (isSameItem) keep their view, and
     * rebind only when their contents differ (areContentsTheSame).
     */
    public void replaceAllModels(@NonNull List<? extends BaseItem<?>> values) {
        // Both lists are snapshots, so DiffUtil compares fixed lists while models is rewritten
        // below.
        final List<BaseItem<?>> oldModels = new ArrayList<>(models);
        final List<BaseItem<?>> newModels = new ArrayList<>(values);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldModels.size();
            }

            @Override
            public int getNewListSize() {
                return newModels.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                BaseItem<?> oldModel = oldModels.get(oldPosition);
                BaseItem<?> newModel = newModels.get(newPosition);
                // The class is compared first, so isSameItem is only asked about models of the
                // same class.
                return oldModel.getClass() == newModel.getClass() && oldModel.isSameItem(newModel);
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return oldModels.get(oldPosition).areContentsTheSame(newModels.get(newPosition));
            }
        }, false);
        // models must already hold the new list when updates are dispatched, because RecyclerView
        // may read counts and bind rows during the dispatch.
        models.clear();
        models.addAll(newModels);
        diff.dispatchUpdatesTo(this);
    }

    public void addBinder(@NonNull CementBinder<?> binder) {
        binders.add(binder);
    }

    public void addBinder(@NonNull CementLongClickBinder<?> binder) {
        longClickBinders.add(binder);
    }

    /** The names callers also know addBinder, getModel and insertModel by. */
    public void register(@NonNull CementBinder<?> binder) { addBinder(binder); }
    public void register(@NonNull CementLongClickBinder<?> binder) { addBinder(binder); }
    public void registerBinder(@NonNull CementBinder<?> binder) { addBinder(binder); }
    public void registerBinder(@NonNull CementLongClickBinder<?> binder) { addBinder(binder); }
    public void addEventHook(@NonNull CementBinder<?> binder) { addBinder(binder); }
    public void addEventHook(@NonNull CementLongClickBinder<?> binder) { addBinder(binder); }
    /**
     * Same as getModel, so an out-of-range position gives null.
     */
    public BaseItem<?> getItem(int position) { return getModel(position); }
    public void insertItem(int index, @Nullable BaseItem<?> model) { insertModel(index, model); }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        // Throws for an out-of-range position, unlike getModel.
        return models.get(position).getItemId();
    }

    @Override
    public int getItemViewType(int position) {
        BaseItem<?> model = models.get(position);
        int type = model.getViewType();
        // onCreateViewHolder depends on this record, because a view type gets a holder only after
        // this call has seen a model of that type. If two model classes return the same type, the
        // last one seen decides the layout and holder.
        typeModels.put(type, model);
        return type;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseItem<?> model = typeModels.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(model.getLayoutRes(), parent, false);
        ItemViewHolder holder = model.createViewHolderFactory().create(view);
        // Each binder checks the holder's class itself, so all binders are offered every holder
        // and only matching ones attach a listener.
        for (CementBinder<?> binder : binders) {
            binder.attach(holder);
        }
        for (CementLongClickBinder<?> binder : longClickBinders) {
            binder.attach(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // With no payloads, the holder is given null and rebinds the whole item.
        holder.bindItem(models.get(position), null);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        holder.bindItem(models.get(position), payloads);
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        // The holder drops its item before it is reused for another position.
        holder.unbindItem();
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull ItemViewHolder holder) {
        // An item that declares animations lets its holder be recycled anyway; others keep
        // RecyclerView's default.
        return holder.isItemAnimating();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        // currentItem can be null for a holder that is not bound, so attach and detach are passed
        // on only when it is set.
        if (holder.currentItem != null) {
            holder.currentItem.onViewAttached(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        if (holder.currentItem != null) {
            holder.currentItem.onViewDetached(holder);
        }
    }
}
