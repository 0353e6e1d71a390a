/*
 * Binds a user card layout rooted in a ConstraintLayout. mapBindings gathers the root and the
 * avatar, name and follow views into a four-slot array. The array constructor casts them into
 * UserCardBaseBinding's fields and rootLayout. With no data bound, the only state is a dirty flag
 * that invalidateAll sets and executeBindings clears.
 */
package app.dynamic.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

public class UserCardBinding extends UserCardBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        includedLayouts = null;
        viewIds = new SparseIntArray();
        viewIds.put(R.id.user_avatar_iv, 1);
        viewIds.put(R.id.user_name_tv, 2);
        viewIds.put(R.id.tv_favorites_follow, 3);
    }

    public long dirtyFlags = -1L;

    @NonNull
    public final ConstraintLayout rootLayout;

    public UserCardBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 4, includedLayouts,
                viewIds));
    }

    public UserCardBinding(DataBindingComponent component, View root, Object[] bindings) {
        // The base constructor takes followText first, so slot 3 is passed before slots 1 and 2
        // here.
        super(component,
                root,
                0,
                (TextView) bindings[3],
                (ImageView) bindings[1],
                (TextView) bindings[2]);

        // Slot 0 is the root view, so it must be a ConstraintLayout for this cast to succeed.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
        // Read under the same lock that invalidateAll and executeBindings use to write the flag.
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // true is returned for any id; no variable is stored.
        return true;
    }
}
