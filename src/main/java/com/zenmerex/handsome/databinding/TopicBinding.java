/*
 * Finds the layout's three id'd views in one pass over the root and exposes them as typed fields.
 * The static table gives each id a slot in the array mapBindings fills, and the private
 * constructor casts slots 1 to 3. With no layout variables, every binding hook does nothing.
 */
package com.zenmerex.handsome.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/topic: the views with ids, looked up once. */
public class TopicBinding extends ViewDataBinding {
    /**
     * View id to index in the bindings array; slot 0 is not read.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.name_view, 1);
        VIEWS_WITH_IDS.put(R.id.view_tv, 2);
        VIEWS_WITH_IDS.put(R.id.cover_view, 3);
    }

    @NonNull
    public final TextView nameView;

    @NonNull
    public final TextView viewTv;

    @NonNull
    public final ImageView coverView;

    public TopicBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the array length, slots 0 to 3, enough for the highest index 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private TopicBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked.
        super(bindingComponent, root, 0);
        this.nameView = (TextView) bindings[1];
        this.viewTv = (TextView) bindings[2];
        this.coverView = (ImageView) bindings[3];
        // Clears the root's plain tag, then setRootTag marks the root with this binding.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable of any id exists here.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
