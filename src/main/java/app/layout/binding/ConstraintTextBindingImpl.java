/*
 * Concrete binding for a layout with a ConstraintLayout root and one TextView, which it stores in
 * SingleTextAltBinding's textView field. The constructor maps the views, attaches itself to root
 * and queues a first pass. Since the layout declares no variables or expressions, invalidateAll,
 * hasPendingBindings and executeBindings only set, test and clear pendingFlags under the object's
 * lock.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.base.R;

public class ConstraintTextBindingImpl extends SingleTextAltBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.section_title_tv, 1);
    }
    @NonNull
    public final ConstraintLayout rootLayout;
    public long pendingFlags;

    public ConstraintTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots: 0 is the root and 1 is the view with R.id.section_title_tv, which the
        // constructor casts to TextView.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includedLayouts, viewIdMap));
    }
    public ConstraintTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
        );
        this.pendingFlags = -1;
        // Slot 0 always holds the root layout; its tag is cleared before setRootTag attaches this
        // binding to root.
        this.rootLayout = (ConstraintLayout) bindings[0];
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
        // Any variable id is ignored and still reported as handled.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.pendingFlags = 0;
        }
    }
}
