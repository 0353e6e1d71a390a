/*
 * Binds an inflated item_dynamic_graphic_layout view tree. The constructor collects twenty views
 * by id, plus the root, into one array and hands them to ContentBaseBinding as typed references.
 * It declares no variables and observes nothing, so a rebind only clears mDirtyFlags and leaves
 * the views as they were.
 */
package app.dynamic.binding.layout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

public class DynamicGraphicLayoutBinding extends ContentBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so
        // these slots run from 1 to 20.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.include3, 1);
        sViewsWithIds.put(R.id.iv_avatar, 2);
        sViewsWithIds.put(R.id.ll_info, 3);
        sViewsWithIds.put(R.id.tv_name, 4);
        sViewsWithIds.put(R.id.tv_time, 5);
        sViewsWithIds.put(R.id.tv_follow, 6);
        sViewsWithIds.put(R.id.iv_option, 7);
        sViewsWithIds.put(R.id.tv_info, 8);
        sViewsWithIds.put(R.id.rv_res_list, 9);
        sViewsWithIds.put(R.id.tv_like_count, 10);
        sViewsWithIds.put(R.id.tv_comment_count_1, 11);
        sViewsWithIds.put(R.id.iv_dy_share, 12);
        sViewsWithIds.put(R.id.cl_comment, 13);
        sViewsWithIds.put(R.id.tv_comment_count_2, 14);
        sViewsWithIds.put(R.id.iv_comment_avatar, 15);
        sViewsWithIds.put(R.id.tv_comment_name, 16);
        sViewsWithIds.put(R.id.tv_comment_info, 17);
        sViewsWithIds.put(R.id.like_indicate_iv, 18);
        sViewsWithIds.put(R.id.tv_like_num, 19);
        sViewsWithIds.put(R.id.view_like_area, 20);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * Starts at -1, is set to 1 by invalidateAll and to 0 by executeBindings. Any nonzero value
     * means a rebind is pending.
     */
    public long mDirtyFlags = -1L;

    public DynamicGraphicLayoutBinding(
            @Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 21 is the array length: twenty views with ids plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent
                , root, 21, sIncludes, sViewsWithIds));
    }

    public DynamicGraphicLayoutBinding(androidx.databinding.DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // The superclass takes the views in its own order, not slot order: bindings[13], the
        // cl_comment view, comes first and bindings[1] second. Reordering these arguments wires
        // views to the wrong fields, and a cast that no longer matches its view throws
        // ClassCastException.
        super(bindingComponent, root, 0
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
                , (android.view.View) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.ImageView) bindings[12]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.ImageView) bindings[18]
                , (android.widget.LinearLayout) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[9]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[6]
                , (com.zenmerex.ui.SpannableFoldTextView) bindings[8]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[19]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[5]
                , (android.view.View) bindings[20]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that MainDataBinderMapper checked; setRootTag then attaches this binding
        // to the root. invalidateAll comes last, so the first rebind is requested only after every
        // field is set.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any variable id, stores nothing and reports true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole rebind. hasPendingBindings stays false from here
            // until the next invalidateAll.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
