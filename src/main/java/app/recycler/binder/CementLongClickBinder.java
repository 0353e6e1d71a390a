package app.recycler.binder;

import app.recycler.BaseItem;
import app.recycler.ItemViewHolder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A long click on one view of the holders of one class: onBind names the view, onLongClick gets
 * the long click with the holder's position and model and tells whether it took it.
 */
public abstract class CementLongClickBinder<VH extends ItemViewHolder> {

    @NonNull
    public final Class<VH> holderClass;

    public CementLongClickBinder(@NonNull Class<VH> holderClass) {
        this.holderClass = holderClass;
    }

    @Nullable
    public abstract View onBind(@NonNull VH holder);

    public abstract boolean onLongClick(@NonNull View view, @NonNull VH holder, int position, @NonNull BaseItem<?> rawModel);

    public final void attach(@NonNull ItemViewHolder holder) {
        if (!holderClass.isInstance(holder)) {
            return;
        }
        final VH typed = holderClass.cast(holder);
        View view = onBind(typed);
        if (view == null) {
            return;
        }
        view.setOnLongClickListener(v -> {
            int position = typed.getAdapterPosition();
            BaseItem<?> model = typed.currentItem;
            return position != RecyclerView.NO_POSITION && model != null && onLongClick(v, typed, position, model);
        });
    }
}
