/*
 * Gives typed access to the views of a tab toggle header: a parent layout, two tab texts, a frame
 * around the toggle and an icon. mapBindings walks the inflated tree once and the private
 * constructor casts the array slots into the final fields. The layout carries no expressions, so
 * every binding hook is a no-op or reports false.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/item_user_top_indicate: the views with ids, looked up once. */
public class ItemUserTopIndicateBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.parent_layout, 1);
        VIEWS_WITH_IDS.put(R.id.off_tab, 2);
        VIEWS_WITH_IDS.put(R.id.on_tab, 3);
        VIEWS_WITH_IDS.put(R.id.toggle_layout, 4);
        VIEWS_WITH_IDS.put(R.id.icon, 5);
    }

    @NonNull
    public final LinearLayout parentLayout;

    @NonNull
    public final TextView offTab;

    @NonNull
    public final TextView onTab;

    @NonNull
    public final FrameLayout toggleLayout;

    @NonNull
    public final ImageView icon;

    public ItemUserTopIndicateBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is given 6 slots, one more than the largest mapped index, 5. Each view found
        // with an id from VIEWS_WITH_IDS lands in its mapped slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private ItemUserTopIndicateBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class there are no observable fields to watch.
        super(bindingComponent, root, 0);
        this.parentLayout = (LinearLayout) bindings[0];
        this.offTab = (TextView) bindings[2];
        this.onTab = (TextView) bindings[3];
        this.toggleLayout = (FrameLayout) bindings[4];
        this.icon = (ImageView) bindings[5];
        // Clearing the root tag and then calling setRootTag leaves this binding stored on the
        // root. Binding lookups from the root view rely on that.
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
        // Every variable id is rejected with false, since the layout declares none.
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
