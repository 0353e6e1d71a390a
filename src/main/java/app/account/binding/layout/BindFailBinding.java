/*
 * Binding for the bind-failure layout with no variables. It maps the layout's views into a 15-slot
 * array, hands fourteen of them to the base class and keeps slot 0 as the root ConstraintLayout.
 * dirtyFlags is the only mutable state: it starts with every bit set, invalidateAll sets it to 1
 * and executeBindings clears it without writing anything to the views.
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

public class BindFailBinding extends BindFailBaseBinding {

    @Nullable
    public static final IncludedLayouts included;
    @Nullable
    public static final SparseIntArray viewIds;
    /**
     * -1 sets all 64 bits, so hasPendingBindings already reports true before the constructor's
     * invalidateAll runs.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout rootLayout;

    public BindFailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the slot count: slot 0 for the root plus the 14 ids registered in viewIds,
        // numbered 1 to 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, included, viewIds));
    }

    @Override
    public void executeBindings() {
        // This uses the same lock on this that hasPendingBindings and invalidateAll use.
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
        // The rebind is requested only after the lock is released and the flag is already set.
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding tracks no observable fields, so no change is ever reported.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // The layout declares no variables, so every id is refused with false.
        return false;
    }

    static {
        included = null;
        // Each id's value is its slot in the bindings array, and the second constructor reads the
        // slots by these numbers.
        viewIds = new SparseIntArray();
        viewIds.put(R.id.title_tv, 1);
        viewIds.put(R.id.title_tv2, 2);
        viewIds.put(R.id.cur_user_container, 3);
        viewIds.put(R.id.cur_avatar_iv, 4);
        viewIds.put(R.id.cur_name_tv, 5);
        viewIds.put(R.id.bind_tips_tv, 6);
        viewIds.put(R.id.cur_join_time_tv, 7);
        viewIds.put(R.id.target_user_container, 8);
        viewIds.put(R.id.target_avatar_iv, 9);
        viewIds.put(R.id.target_name_tv, 10);
        viewIds.put(R.id.target_bind_tips_tv, 11);
        viewIds.put(R.id.target_join_time_tv, 12);
        viewIds.put(R.id.cancel_bind_btn, 13);
        viewIds.put(R.id.button2, 14);
    }

    public BindFailBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts go by position: R.id.button2 sits in slot 14 and becomes confirmButton,
        // cancel_bind_btn in slot 13 becomes cancelButton, and bind_tips_tv in slot 6 becomes
        // bindTipsText.
        super(bindingComponent, root, 0, (TextView) bindings[6], (Button) bindings[14],
                (Button) bindings[13], (ImageView) bindings[4], (TextView) bindings[7],
                (TextView) bindings[5], (CardView) bindings[3], (ImageView) bindings[9],
                (TextView) bindings[11], (TextView) bindings[12], (TextView) bindings[10],
                (CardView) bindings[8], (TextView) bindings[1], (TextView) bindings[2]);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        // Clears the tag on the root layout view once the views have been mapped.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Marks the binding dirty so a first binding pass is requested.
        this.invalidateAll();
    }
}
