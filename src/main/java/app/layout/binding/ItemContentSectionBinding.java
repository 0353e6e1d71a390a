/*
 * Finds a section header's two text views once, one for the content type and one for its count.
 * They fill slots 1 and 2 of a three-slot array and are kept in public fields. With no variables,
 * each binding hook does nothing or returns false.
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

/** Binding of layout/item_content_section: the views with ids, looked up once. */
public class ItemContentSectionBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.content_type_tv, 1);
        VIEWS_WITH_IDS.put(R.id.content_count_tv, 2);
    }

    @NonNull
    public final TextView contentTypeTv;

    @NonNull
    public final TextView contentCountTv;

    public ItemContentSectionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: index 0 plus the two id slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEWS_WITH_IDS));
    }

    private ItemContentSectionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Slots 1 and 2 are read in the order VIEWS_WITH_IDS assigns them, content_type_tv and
        // then content_count_tv.
        this.contentTypeTv = (TextView) bindings[1];
        this.contentCountTv = (TextView) bindings[2];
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
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so no change is ever handled.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
