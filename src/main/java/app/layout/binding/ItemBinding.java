/*
 * Finds the layout's single TextView, under textView5, once: mapBindings fills a two-slot array,
 * the constructor keeps slot 1 in the public field, and with no variables each binding hook is
 * empty or returns false.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/item_text_model: the views with ids, looked up once. */
public class ItemBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.textView5, 1);
    }

    @NonNull
    public final TextView textView5;

    public ItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 2 must stay above the highest index in VIEWS_WITH_IDS, which is 1 here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, VIEWS_WITH_IDS));
    }

    private ItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Slot 1 holds the view found under R.id.textView5.
        this.textView5 = (TextView) bindings[1];
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any variable id is refused, since the layout declares none.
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
