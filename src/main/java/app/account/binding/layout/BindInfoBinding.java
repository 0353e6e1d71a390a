/*
 * Binding for the bind-info layout with no variables. It maps the layout into a 9-slot array,
 * passes eight views to the base class and keeps slot 0 as the root ConstraintLayout. dirtyFlags
 * starts with all bits set, invalidateAll sets it to 1 and a later rebind is requested.
 * executeBindings only clears the flag, since there is nothing to bind.
 */
package app.account.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.zenmerex.account.R;

public class BindInfoBinding extends BindInfoBaseBinding {

    @Nullable
    public static final IncludedLayouts included;
    @Nullable
    public static final SparseIntArray viewIds;
    /**
     * -1 means pending work is reported from construction onward.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout rootLayout;

    public BindInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root in slot 0 plus the eight ids in viewIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, included, viewIds));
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        return false;
    }

    static {
        included = null;
        // The numbers are slot indexes into the bindings array read by the second constructor.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.bind_phone_container, 1);
        viewIds.put(R.id.bind_phone_num_tv, 2);
        viewIds.put(R.id.bind_wechat_container, 3);
        viewIds.put(R.id.bind_wechat_tv, 4);
        viewIds.put(R.id.bind_qq_container, 5);
        viewIds.put(R.id.bind_qq_tv, 6);
        viewIds.put(R.id.bind_auth_container, 7);
        viewIds.put(R.id.bind_auth_tv, 8);
    }

    public BindInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts go by position: bind_auth_container in slot 7 becomes authContainer, and
        // bind_phone_num_tv in slot 2 becomes phoneNumText.
        super(bindingComponent, root, 0, (RelativeLayout) bindings[7], (TextView) bindings[8],
                (RelativeLayout) bindings[1], (TextView) bindings[2], (RelativeLayout) bindings[5],
                (TextView) bindings[6], (RelativeLayout) bindings[3], (TextView) bindings[4]);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        // Clears the tag on the root layout view after mapping.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Schedules the first binding pass by marking the binding dirty.
        this.invalidateAll();
    }
}
