package app.recycler.binder;

import app.recycler.BaseItem;
import app.recycler.ItemViewHolder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A click on one view of the holders of one class: onBind names the view, onClick gets the click
 * with the holder's position and model. Registered with CementBinderRegistry.addBinder.
 */
public abstract class CementBinder<VH extends ItemViewHolder> {

    @NonNull
    public final Class<VH> holderClass;

    public CementBinder(@NonNull Class<VH> holderClass) {
        this.holderClass = holderClass;
    }

    /**
     * The view of the holder that takes the click, or null for none.
     */
    @Nullable
    public abstract View onBind(@NonNull VH holder);

    public abstract void onClick(@NonNull View view, @NonNull VH holder, int position, @NonNull BaseItem<?> rawModel);

    public final void attach(@NonNull ItemViewHolder holder) {
        if (!holderClass.isInstance(holder)) {
            return;
        }
        final VH typed = holderClass.cast(holder);
        View view = onBind(typed);
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            int position = typed.getAdapterPosition();
            BaseItem<?> model = typed.currentItem;
            if (position != RecyclerView.NO_POSITION && model != null) {
                onClick(v, typed, position, model);
            }
        });
    }
}
