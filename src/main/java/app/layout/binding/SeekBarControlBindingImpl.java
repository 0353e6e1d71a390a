/*
 * Concrete binding for a ConstraintLayout-rooted layout with a SeekBar, three image views, a text
 * view and a plain view. The constructor scans root into a seven-slot array, hands slots 1 to 6 to
 * SeekBarControlBinding, attaches itself to root and queues a first pass. With no variables
 * declared, the remaining methods only manage pendingFlags under the object's lock.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.base.R;

public class SeekBarControlBindingImpl extends SeekBarControlBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Slot numbers only index the array; the constructor arguments follow the alphabetical
        // order of these ids, so leadIcon gets slot 5 (R.id.remove_btn) and thumbIcon gets slot 1
        // (R.id.task_cover_iv).
        viewIdMap.put(R.id.task_cover_iv, 1);
        viewIdMap.put(R.id.seekBar, 2);
        viewIdMap.put(R.id.upload_state_tv, 3);
        viewIdMap.put(R.id.retry_btn, 4);
        viewIdMap.put(R.id.remove_btn, 5);
        viewIdMap.put(R.id.view4, 6);
    }
    @NonNull
    public final ConstraintLayout rootLayout;
    public long pendingFlags;

    public SeekBarControlBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the root in 0 plus the six mapped ids.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includedLayouts, viewIdMap));
    }
    public SeekBarControlBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[5]
                , (ImageView) bindings[4]
                , (SeekBar) bindings[2]
                , (ImageView) bindings[1]
                , (TextView) bindings[3]
                , (View) bindings[6]
        );
        this.pendingFlags = -1;
        // Slot 0 is the root layout; its tag is cleared before setRootTag attaches this binding.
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
        // Any id is ignored and true is returned.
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
