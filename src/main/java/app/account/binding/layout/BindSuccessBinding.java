/*
 * Binding for the bind-success layout with no variables. It maps the layout into an 8-slot array,
 * passes seven views to the base class and keeps slot 0 as the root ConstraintLayout. dirtyFlags
 * starts with all bits set, invalidateAll sets it to 1 and requests a rebind, and executeBindings
 * only clears it.
 */
package app.account.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.zenmerex.account.R;

public class BindSuccessBinding extends BindSuccessBaseBinding {

    @Nullable
    public static final IncludedLayouts included;
    @Nullable
    public static final SparseIntArray viewIds;
    /**
     * -1 keeps hasPendingBindings true from the moment the object is created.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout rootLayout;

    public BindSuccessBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root plus the seven ids in viewIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, included, viewIds));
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
        // Each value is the slot in the bindings array that the second constructor reads.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.title_tv, 1);
        viewIds.put(R.id.cur_user_container, 2);
        viewIds.put(R.id.cur_avatar_iv, 3);
        viewIds.put(R.id.cur_name_tv, 4);
        viewIds.put(R.id.bind_tips_tv, 5);
        viewIds.put(R.id.cur_join_time_tv, 6);
        viewIds.put(R.id.confirm_bind_btn, 7);
    }

    public BindSuccessBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts go by position: confirm_bind_btn in slot 7 becomes confirmButton,
        // cur_user_container in slot 2 becomes userCard, and title_tv in slot 1 becomes titleText.
        super(bindingComponent, root, 0, (TextView) bindings[5], (Button) bindings[7],
                (ImageView) bindings[3], (TextView) bindings[6], (TextView) bindings[4],
                (CardView) bindings[2], (TextView) bindings[1]);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        // Clears the tag on the root layout view after mapping.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
}
