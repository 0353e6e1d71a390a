/*
 * Binds an inflated item_image_text_h_layout view tree. Three views found by id and the root fill
 * a four-slot array, and the three views are handed to ImageTextBaseBinding. Rebinding only
 * toggles mDirtyFlags, since no variables are declared.
 */
package app.dynamic.binding.layout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

public class ImageTextHBinding extends ImageTextBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root; these ids take slots 1 to 3.
        sViewsWithIds.put(R.id.iv_h_image, 1);
        sViewsWithIds.put(R.id.tv_media_flag, 2);
        sViewsWithIds.put(R.id.gif_mark_Tv, 3);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public long mDirtyFlags = -1L;

    public ImageTextHBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent
                , root, 4, sIncludes, sViewsWithIds));
    }

    public ImageTextHBinding(androidx.databinding.DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // The slots map to fields out of order. Slot 3 (gif_mark_Tv) becomes textView, slot 1
        // (iv_h_image) becomes iconView, and slot 2 (tv_media_flag) becomes badgeView, cast to
        // ImageView.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[3]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.ImageView) bindings[2]
        );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the layout tag checked by MainDataBinderMapper. setRootTag then links the binding
        // to the root, and the first rebind is requested.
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
        // Accepts every variable id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
