/*
 * Finds the layout's four id'd views in one pass over the root and exposes them as typed fields.
 * The static table gives each id its slot in the array that mapBindings fills; the private
 * constructor casts slots 1 to 4 into the fields. The layout declares no variables, so every
 * binding hook is empty or returns false.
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

/** Binding of layout/creator: the views with ids, looked up once. */
public class CreatorBinding extends ViewDataBinding {
    /**
     * Maps a view id to its index in the bindings array; slot 0 is never read here.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.avatar_view, 1);
        VIEWS_WITH_IDS.put(R.id.nickname_view, 2);
        VIEWS_WITH_IDS.put(R.id.owner_badge, 3);
        VIEWS_WITH_IDS.put(R.id.delete_view, 4);
    }

    @NonNull
    public final ImageView avatarView;

    @NonNull
    public final TextView nicknameView;

    @NonNull
    public final TextView ownerBadge;

    @NonNull
    public final TextView deleteView;

    public CreatorBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the array length, slots 0 to 4, so the highest index in the table, 4, fits.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private CreatorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange never has work
        // to do.
        super(bindingComponent, root, 0);
        this.avatarView = (ImageView) bindings[1];
        this.nicknameView = (TextView) bindings[2];
        this.ownerBadge = (TextView) bindings[3];
        this.deleteView = (TextView) bindings[4];
        // The root's plain tag is cleared, then setRootTag marks the root with this binding so the
        // binding can later be found from the view.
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
        // False tells the caller this layout has no variable with that id.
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
