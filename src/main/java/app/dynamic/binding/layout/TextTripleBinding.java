/*
 * Binds a layout of three TextViews rooted in a ConstraintLayout. mapBindings puts the root in
 * slot 0 and textView4, textView5 and textView6 in slots 1 to 3. The array constructor hands these
 * on as textOne, textTwo and textThree. No data is bound, so executeBindings only clears the dirty
 * flag.
 */
package app.dynamic.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

/**
 * 仨 TextView
 */
public class TextTripleBinding extends TextTripleBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        includedLayouts = null;
        viewIds = new SparseIntArray();
        viewIds.put(R.id.textView4, 1);
        viewIds.put(R.id.textView5, 2);
        viewIds.put(R.id.textView6, 3);
    }

    /**
     * Any nonzero value means pending; it starts at -1, and invalidateAll resets it to 1.
     */
    public long dirtyFlags = -1L;

    @NonNull
    public final ConstraintLayout rootLayout;

    public TextTripleBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Four slots: the root plus three text views.
        this(component, root, mapBindings(component, root, 4, includedLayouts,
                viewIds));
    }

    public TextTripleBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component,
                root,
                0,
                (TextView) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3]);

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag and requests a rebind, so a freshly built binding reports pending until
        // its first pass.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
