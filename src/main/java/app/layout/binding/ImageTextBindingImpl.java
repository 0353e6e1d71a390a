/*
 * Concrete binding for a FrameLayout root holding an image and a text view. The constructor scans
 * root into a three-slot array, passes slots 1 and 2 to ImageTextBinding, attaches itself to root
 * and queues a first pass. The layout has no variables, so the remaining methods only manage
 * pendingFlags under the object's lock.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.base.R;

public class ImageTextBindingImpl extends ImageTextBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // These slot numbers fix the casts in the constructor: R.id.imageView becomes slot 1 and
        // an ImageView, R.id.textView4 becomes slot 2 and a TextView.
        viewIdMap.put(R.id.imageView, 1);
        viewIdMap.put(R.id.textView4, 2);
    }
    @NonNull
    public final FrameLayout rootLayout;
    public long pendingFlags;

    public ImageTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIdMap));
    }
    public ImageTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ImageView) bindings[1]
                , (TextView) bindings[2]
        );
        // -1 never survives construction, because invalidateAll below replaces it with 1.
        this.pendingFlags = -1;
        this.rootLayout = (FrameLayout) bindings[0];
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
        // Every id is accepted and dropped.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole binding pass; no view is changed.
            this.pendingFlags = 0;
        }
    }
}
