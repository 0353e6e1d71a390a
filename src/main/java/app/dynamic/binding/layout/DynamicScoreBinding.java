/*
 * Binds an inflated item_dynamic_score view tree. It gathers twenty-five views by id, plus the
 * root, into one array and hands them all, root included, to ScoreBaseBinding as typed references.
 * Unlike the sibling bindings it declares no rootLayout of its own and uses the inherited one.
 * Rebinding only toggles mDirtyFlags, since there are no variables or observed fields.
 */
package app.dynamic.binding.layout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

public class DynamicScoreBinding extends ScoreBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // These are slots 1 to 25 in the bindings array; slot 0 is the root. medias_container_vp
        // at slot 9 is cast to ViewPager2 below, so the view with that id must be one.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.include2, 1);
        sViewsWithIds.put(R.id.avatar_iv, 2);
        sViewsWithIds.put(R.id.follow_tv, 3);
        sViewsWithIds.put(R.id.user_info_container, 4);
        sViewsWithIds.put(R.id.name_tv, 5);
        sViewsWithIds.put(R.id.post_time_tv, 6);
        sViewsWithIds.put(R.id.desc_tv, 7);
        sViewsWithIds.put(R.id.medias_contaienr_rl, 8);
        sViewsWithIds.put(R.id.medias_container_vp, 9);
        sViewsWithIds.put(R.id.tab_layout_container, 10);
        sViewsWithIds.put(R.id.score_show_container_ll, 11);
        sViewsWithIds.put(R.id.attended_num_tv, 12);
        sViewsWithIds.put(R.id.praise_trigger_btn, 13);
        sViewsWithIds.put(R.id.comment_trigger_btn, 14);
        sViewsWithIds.put(R.id.share_trigger_btn, 15);
        sViewsWithIds.put(R.id.constraintLayout, 16);
        sViewsWithIds.put(R.id.cpmment_by_avatar_iv, 17);
        sViewsWithIds.put(R.id.comment_by_name_tv, 18);
        sViewsWithIds.put(R.id.comment_content_tv, 19);
        sViewsWithIds.put(R.id.comment_like_btn, 20);
        sViewsWithIds.put(R.id.like_num_tv, 21);
        sViewsWithIds.put(R.id.more_trigger_btn, 22);
        sViewsWithIds.put(R.id.my_score_tv, 23);
        sViewsWithIds.put(R.id.all_score_tv, 24);
        sViewsWithIds.put(R.id.score_trigger_btn, 25);
    }

    /**
     * -1 at construction, 1 after invalidateAll and 0 after executeBindings.
     */
    public long mDirtyFlags = -1L;

    public DynamicScoreBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 26 slots: twenty-five views with ids plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent
                , root, 26, sIncludes, sViewsWithIds));
    }

    public DynamicScoreBinding(androidx.databinding.DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // The root, bindings[0], is passed twenty-first among the superclass arguments rather than
        // kept in a field here, and bindings[24] (all_score_tv) leads. Each index must keep the
        // type it is cast to, or ClassCastException is thrown before the superclass runs.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[12]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[18]
                , (android.widget.TextView) bindings[19]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.TextView) bindings[14]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
                , (android.widget.ImageView) bindings[17]
                , (com.zenmerex.ui.SpannableFoldTextView) bindings[7]
                , (android.widget.TextView) bindings[3]
                , (android.view.View) bindings[1]
                , (android.widget.TextView) bindings[21]
                , (android.widget.RelativeLayout) bindings[8]
                , (androidx.viewpager2.widget.ViewPager2) bindings[9]
                , (android.widget.ImageView) bindings[22]
                , (android.widget.TextView) bindings[23]
                , (android.widget.TextView) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[13]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
                , (android.widget.LinearLayout) bindings[11]
                , (android.widget.TextView) bindings[25]
                , (android.widget.ImageView) bindings[15]
                , (android.widget.LinearLayout) bindings[10]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        );
        // rootLayout is inherited, so the super call must already have set it; if it were null
        // this line would throw NullPointerException. The layout tag is then cleared, the binding
        // linked to the root and a rebind requested.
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
        // Every variable id is accepted and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing the flag is all a rebind does. hasPendingBindings stays false until the
            // next invalidateAll.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
