/*
 * Finds the row's one id view, a RecyclerView, once through mapBindings: it lands in slot 1 of a
 * two-slot array, and the constructor keeps it in the public recyclerview field. There are no
 * variables or observed fields, so invalidateAll, executeBindings and the other hooks do nothing
 * or return false.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.zenmerex.handsome.R;

/** Binding of layout/favorite_item: a row holding a horizontal list of favorites. */
public class FavoriteItemBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.recyclerview, 1);
    }

    @NonNull
    public final RecyclerView recyclerview;

    public FavoriteItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: index 0 plus the single id entry at index 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, VIEWS_WITH_IDS));
    }

    private FavoriteItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Slot 1 is the index that VIEWS_WITH_IDS gives R.id.recyclerview; changing one without
        // the other reads the wrong view.
        this.recyclerview = (RecyclerView) bindings[1];
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing can be pending, since executeBindings has no work.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
