/*
 * Binds the phone-change layout without any variables. The constructor maps the root and five
 * child views by id into the base class's fields, and the flag methods only track whether a rebind
 * is pending.
 */
package app.account.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.zenmerex.account.R;

/** The binding of fragment_change_bind: the two fields and two buttons of a phone change step. */
public class ChangeBindBinding extends ChangeBindBaseBinding {

    @Nullable
    public static final IncludedLayouts included;
    /**
     * Each id's number is its slot in the array that mapBindings fills; slot 0 is the root layout,
     * hence the size of 6.
     */
    @Nullable
    public static final SparseIntArray viewIds;
    /**
     * -1 sets every bit, so the binding counts as pending until executeBindings first runs.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout rootLayout;

    public ChangeBindBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, included, viewIds));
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
        viewIds = new SparseIntArray();
        viewIds.put(R.id.title_tv, 1);
        viewIds.put(R.id.editTextPhone, 2);
        viewIds.put(R.id.editTextNumber, 3);
        viewIds.put(R.id.send_verity_code_btn, 4);
        viewIds.put(R.id.confirm_btn, 5);
    }

    public ChangeBindBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes the confirm button, the two fields, the code button and the
        // title in that order, so the slots are passed out of numeric order.
        super(bindingComponent, root, 0, (Button) bindings[5], (EditText) bindings[2],
                (EditText) bindings[3], (Button) bindings[4], (TextView) bindings[1]);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        // The root's layout tag is cleared once mapping has used it, and setRootTag then links the
        // root to this binding.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }
}
