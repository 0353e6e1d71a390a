/*
 * Binds the media flag layout rooted in a ConstraintLayout. mapBindings collects the root and
 * three tagged views into a four-slot array. The array constructor casts them into
 * MediaFlagBaseBinding's fields and rootLayout, then requests a first pass, which only clears the
 * dirty flag.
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

public class MediaFlagBinding extends MediaFlagBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        includedLayouts = null;
        viewIds = new SparseIntArray();
        viewIds.put(R.id.iv_h_image, 1);
        viewIds.put(R.id.tv_media_flag, 2);
        viewIds.put(R.id.gif_mark_Tv, 3);
    }

    public long dirtyFlags = -1L;

    @NonNull
    public final ConstraintLayout rootLayout;

    public MediaFlagBinding(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, mapBindings(component, view, 4, includedLayouts,
                viewIds));
    }

    public MediaFlagBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Slot 3 (gif_mark_Tv) becomes markText, slot 1 iconImage and slot 2 flagImage; the
        // tv_media_flag view is cast to ImageView, so it must be one in the layout.
        super(component,
                view,
                0,
                (TextView) bindings[3],
                (ImageView) bindings[1],
                (ImageView) bindings[2]);

        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        // Records this binding on the root view before invalidateAll schedules the first pass.
        setRootTag(view);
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
        // Returns true for every variable id and keeps nothing.
        return true;
    }
}
