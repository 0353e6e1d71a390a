/*
 * Binds a two-view image-and-text layout rooted in a ConstraintLayout: mapBindings fills a
 * three-slot array, in which slot 1 becomes imageView, slot 2 textView and slot 0 rootLayout. The
 * layout binds no data, so the dirty flag only tracks whether a rebind has been requested and not
 * yet run.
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

public class ImageTextBinding extends ImageTextBaseBinding2 {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        includedLayouts = null;
        viewIds = new SparseIntArray();
        viewIds.put(R.id.imageView2, 1);
        viewIds.put(R.id.textView7, 2);
    }

    public long dirtyFlags = -1L;

    @NonNull
    public final ConstraintLayout rootLayout;

    public ImageTextBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Three slots: the root at 0, and the two ids imageView2 and textView7 at 1 and 2.
        this(component, root, mapBindings(component, root, 3, includedLayouts,
                viewIds));
    }

    public ImageTextBinding(DataBindingComponent component, View root, Object[] bindings) {
        super(component, root, 0, (ImageView) bindings[1], (TextView) bindings[2]);

        // The root view must be a ConstraintLayout, or this cast throws ClassCastException.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No view is updated; the pass only marks the binding clean.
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
        // With a local field count of 0 nothing is observed, so this always returns false.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
