/*
 * Binds the comment item layout whose root is a ConstraintLayout. The view constructor has
 * mapBindings collect the root and nineteen tagged views into a twenty-slot array. The array
 * constructor casts each slot into the matching CommentDetailBaseBinding field and keeps slot 0 as
 * rootLayout. No expressions or variables are bound, so executeBindings only clears the dirty flag
 * that invalidateAll sets.
 */
package app.dynamic.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

/**
 * 评论dataBinding
 */
public class CommentDetailBinding extends CommentDetailBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    public static final SparseIntArray viewIds;

    static {
        includedLayouts = null;
        viewIds = new SparseIntArray();
        // Slot numbers here must match the binds indices the array constructor casts; slot 0 is
        // left for the root, so numbering runs from 1 to 19.
        viewIds.put(R.id.avatar_iv, 1);
        viewIds.put(R.id.name_tv, 2);
        viewIds.put(R.id.tv_author_flag, 3);
        viewIds.put(R.id.click_view_name, 4);
        viewIds.put(R.id.click_view_top, 5);
        viewIds.put(R.id.content_cl, 6);
        viewIds.put(R.id.content_tv, 7);
        viewIds.put(R.id.click_view, 8);
        viewIds.put(R.id.like_indicate_iv, 9);
        viewIds.put(R.id.like_num_tv, 10);
        viewIds.put(R.id.reply_container_rl, 11);
        viewIds.put(R.id.reply_contents_ll, 12);
        viewIds.put(R.id.ll_ext, 13);
        viewIds.put(R.id.line, 14);
        viewIds.put(R.id.need_ext_tips_tv, 15);
        viewIds.put(R.id.iv_comment_option, 16);
        viewIds.put(R.id.like_indicate_container, 17);
        viewIds.put(R.id.view_first_level_area, 18);
        viewIds.put(R.id.view_click_bottom, 19);
    }

    /**
     * Starts at -1, which already counts as pending; invalidateAll replaces it with 1 and
     * executeBindings with 0.
     */
    public long dirtyFlags = -1L;

    @NonNull
    public final ConstraintLayout rootLayout;

    public CommentDetailBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // 20 slots: root slot 0 plus the nineteen ids above, the highest being slot 19.
        this(component, root, mapBindings(component, root, 20, includedLayouts,
                viewIds));
    }

    public CommentDetailBinding(DataBindingComponent component, View root,
            Object[] binds) {

        // Arguments follow the base constructor's order, not slot order; for example slot 15
        // (need_ext_tips_tv) becomes tvFold, and slot 18 (view_first_level_area) is passed last as
        // firstLevelView.
        super(component,
                root,
                0,
                (ImageView) binds[1],
                (View) binds[8],
                (View) binds[4],
                (View) binds[5],
                (ConstraintLayout) binds[6],
                (TextView) binds[7],
                (ImageView) binds[16],
                (ImageView) binds[17],
                (ImageView) binds[9],
                (TextView) binds[10],
                (View) binds[14],
                (LinearLayout) binds[13],
                (TextView) binds[2],
                (TextView) binds[15],
                (RelativeLayout) binds[11],
                (LinearLayout) binds[12],
                (TextView) binds[3],
                (View) binds[19],
                (View) binds[18]);

        // binds[0] is the layout root, so root must be a ConstraintLayout or this cast throws
        // ClassCastException.
        this.rootLayout = (ConstraintLayout) binds[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
        // Returns false: with a local field count of 0 no observable field is registered, so there
        // is nothing to react to.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }
}
