/*
 * Binding for a layout with no named child views and no variables. mapBindings is asked for a
 * single slot, which holds the root ConstraintLayout. It extends BaseBinding directly, so
 * rootLayout is the only view it exposes. dirtyFlags works as in the other bindings: it starts at
 * -1, invalidateAll sets it to 1 and executeBindings clears it.
 */
package app.account.binding.layout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

public class ChangePhoneBinding extends BaseBinding {

    @Nullable
    public static final IncludedLayouts included;
    @Nullable
    public static final SparseIntArray viewIds;
    public long dirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout rootLayout;

    public ChangePhoneBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot, for the root only.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, included, viewIds));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields tracked, any field change is ignored.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    static {
        included = null;
        // With viewIds null, no child view ids are mapped and only slot 0 is filled.
        viewIds = null;
    }

    public ChangePhoneBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 matches onFieldChange always returning false.
        super(bindingComponent, root, 0);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Requests the first binding pass, which only clears dirtyFlags.
        this.invalidateAll();
    }
}
