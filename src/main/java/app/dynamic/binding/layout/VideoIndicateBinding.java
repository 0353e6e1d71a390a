/*
 * Binds the video indicator layout rooted in a ConstraintLayout. mapBindings places the root in
 * slot 0 and media_iv, video_indicate and gif_mark_Tv in slots 1 to 3. The array constructor casts
 * them into VideoBaseBinding's fields and rootLayout, then marks the binding dirty. No variables
 * are held, so a binding pass only resets the dirty flag.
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

public class VideoIndicateBinding extends VideoBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        includedLayouts = null;
        viewIds = new SparseIntArray();
        viewIds.put(R.id.media_iv, 1);
        viewIds.put(R.id.video_indicate, 2);
        viewIds.put(R.id.gif_mark_Tv, 3);
    }

    public long dirtyFlags = -1L;

    @NonNull
    public final ConstraintLayout rootLayout;

    public VideoIndicateBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Four slots cover the root and the three ids above.
        this(component, root, mapBindings(component, root, 4, includedLayouts,
                viewIds));
    }

    public VideoIndicateBinding(DataBindingComponent component, View root, Object[] bindings) {
        // gifMarkText comes first in the base constructor, so slot 3 is passed before slots 1 and
        // 2.
        super(component,
                root,
                0,
                (TextView) bindings[3],
                (ImageView) bindings[1],
                (ImageView) bindings[2]);

        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clears the flag without touching any view, ending the pending state that
            // invalidateAll started.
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
        // No field is observed, so this returns false and never asks for a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
