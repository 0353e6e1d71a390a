/*
 * Finds a filter row's switch, label and image once: mapBindings places them in slots 1 to 3 of a
 * four-slot array, and the constructor casts each to its field's type. There are no variables, so
 * the hooks are empty or return false.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/item_content_filter: the views with ids, looked up once. */
public class ItemContentFilterBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // The slot order is switch1, textView6, imageView6; the constructor reads the same
        // indices.
        VIEWS_WITH_IDS.put(R.id.switch1, 1);
        VIEWS_WITH_IDS.put(R.id.textView6, 2);
        VIEWS_WITH_IDS.put(R.id.imageView6, 3);
    }

    @NonNull
    public final SwitchCompat switch1;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final ImageView imageView6;

    public ItemContentFilterBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private ItemContentFilterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // The layout must use SwitchCompat, or a subclass of it, under switch1, or this cast
        // throws ClassCastException.
        this.switch1 = (SwitchCompat) bindings[1];
        this.textView6 = (TextView) bindings[2];
        this.imageView6 = (ImageView) bindings[3];
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Always false, because executeBindings has nothing to run.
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
