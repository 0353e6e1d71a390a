/*
 * Finds a row's layout, title and delete area once: VIEWS_WITH_IDS maps their three ids to slots 1
 * to 3, mapBindings fills a four-slot array, and the constructor stores the views in public
 * fields. The layout has no variables, so each binding hook is empty or returns false.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/item_search_result: the views with ids, looked up once. */
public class ItemSearchResultBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.item_layout, 1);
        VIEWS_WITH_IDS.put(R.id.title_text, 2);
        VIEWS_WITH_IDS.put(R.id.delete_layout, 3);
    }

    @NonNull
    public final LinearLayout itemLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final FrameLayout deleteLayout;

    public ItemSearchResultBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots cover index 0 and the id slots 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private ItemSearchResultBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.itemLayout = (LinearLayout) bindings[0];
        // titleText and deleteLayout come from slots 2 and 3, the indices that VIEWS_WITH_IDS
        // gives title_text and delete_layout.
        this.titleText = (TextView) bindings[2];
        this.deleteLayout = (FrameLayout) bindings[3];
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
        // Each variable id is refused, since the binding declares none.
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
