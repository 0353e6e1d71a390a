/*
 * Binds the comment-media layout rooted in a ConstraintLayout. mapBindings gathers the root and
 * nine tagged views into a ten-slot array. The array constructor casts slots 1 to 9 into
 * CommentMediaBaseBinding's fields, keeps slot 0 as rootLayout, then marks everything dirty.
 * Without variables or expressions, a binding pass only resets the dirty flag.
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

public class CommentMediaBinding extends CommentMediaBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        includedLayouts = null;
        viewIds = new SparseIntArray();
        viewIds.put(R.id.avatar_iv, 1);
        viewIds.put(R.id.name_tv, 2);
        // tv_favorites_follow takes slot 3 here and is cast to followText.
        viewIds.put(R.id.tv_favorites_follow, 3);
        viewIds.put(R.id.media_iv, 4);
        viewIds.put(R.id.media_type_mark_tv, 5);
        viewIds.put(R.id.media_1_iv, 6);
        viewIds.put(R.id.media_type_mark_tv1, 7);
        viewIds.put(R.id.media_2_iv, 8);
        viewIds.put(R.id.media_type_mark_tv2, 9);
    }

    /**
     * -1 counts as pending until the first executeBindings sets it to 0.
     */
    public long dirtyFlags = -1L;

    @NonNull
    public final ConstraintLayout rootLayout;

    public CommentMediaBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        this(component, root, mapBindings(component, root, 10, includedLayouts,
                viewIds));
    }

    public CommentMediaBinding(DataBindingComponent component, View root, Object[] binds) {
        // Argument order is the base constructor's: slot 1 for the avatar, then media slots 6, 8
        // and 4, mark slots 5, 7 and 9, name slot 2 and follow slot 3.
        super(component,
                root,
                0,
                (ImageView) binds[1],
                (ImageView) binds[6],
                (ImageView) binds[8],
                (ImageView) binds[4],
                (TextView) binds[5],
                (TextView) binds[7],
                (TextView) binds[9],
                (TextView) binds[2],
                (TextView) binds[3]);

        this.rootLayout = (ConstraintLayout) binds[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 1 and requests a rebind, so hasPendingBindings stays true until that
        // pass runs executeBindings.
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
        // Any variable id returns true without being stored.
        return true;
    }
}
