/*
 * Concrete binding for a layout with a RelativeLayout root and one TextView, stored in
 * SingleTextBinding's textView field. The constructor maps the two views, attaches itself to root
 * and queues a first pass. With no variables or expressions declared, invalidateAll,
 * hasPendingBindings and executeBindings only set, test or clear pendingFlags inside
 * synchronized(this).
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.base.R;

public class RelativeTextBindingImpl extends SingleTextBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.subscription_tab_tv, 1);
    }
    @NonNull
    public final RelativeLayout rootLayout;
    public long pendingFlags;

    public RelativeTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 for the root and 1 for the view with R.id.subscription_tab_tv, which is
        // cast to TextView below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }
    public RelativeTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
        );
        // All bits are set, then replaced with 1 by invalidateAll at the end of this constructor.
        this.pendingFlags = -1;
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole pass; the TextView is never written here.
            this.pendingFlags = 0;
        }
    }
}
