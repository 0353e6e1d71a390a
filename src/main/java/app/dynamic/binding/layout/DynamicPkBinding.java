/*
 * Binds an inflated item_dynamic_pk view tree. It collects thirty-six views by id, plus the root,
 * into one array and passes them to DynamicBaseBinding as typed references, in that superclass's
 * parameter order. Two parallel groups of views, whose ids end without and with "2", are
 * registered in consecutive slots and interleaved in the super call. No variables are declared and
 * no fields observed, so invalidateAll, hasPendingBindings and executeBindings only move
 * mDirtyFlags between 1 and 0.
 */
package app.dynamic.binding.layout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

public class DynamicPkBinding extends DynamicBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // The numbers are slot positions in the bindings array, from 1 to 36, and slot 0 holds the
        // root. Each number here must match the index cast in the constructor below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.favorites_include, 1);
        sViewsWithIds.put(R.id.follow_tv, 2);
        sViewsWithIds.put(R.id.avatar_iv, 3);
        sViewsWithIds.put(R.id.user_info_container, 4);
        sViewsWithIds.put(R.id.name_tv, 5);
        sViewsWithIds.put(R.id.post_time_tv, 6);
        sViewsWithIds.put(R.id.desc_tv, 7);
        sViewsWithIds.put(R.id.displayIv, 8);
        sViewsWithIds.put(R.id.displayVideo_iv, 9);
        sViewsWithIds.put(R.id.gif_mark_Tv, 10);
        sViewsWithIds.put(R.id.displayIv2, 11);
        sViewsWithIds.put(R.id.gif_mark_Tv2, 12);
        sViewsWithIds.put(R.id.displayVideo_iv2, 13);
        sViewsWithIds.put(R.id.view3, 14);
        sViewsWithIds.put(R.id.cardView, 15);
        sViewsWithIds.put(R.id.textTextMultiLine1, 16);
        sViewsWithIds.put(R.id.textTextMultiLine2, 17);
        sViewsWithIds.put(R.id.attended_num_tv, 18);
        sViewsWithIds.put(R.id.praise_trigger_btn, 19);
        sViewsWithIds.put(R.id.comment_trigger_btn, 20);
        sViewsWithIds.put(R.id.share_trigger_btn, 21);
        sViewsWithIds.put(R.id.constraintLayout, 22);
        sViewsWithIds.put(R.id.cpmment_by_avatar_iv, 23);
        sViewsWithIds.put(R.id.comment_by_name_tv, 24);
        sViewsWithIds.put(R.id.comment_content_tv, 25);
        sViewsWithIds.put(R.id.comment_like_btn, 26);
        sViewsWithIds.put(R.id.like_num_tv, 27);
        sViewsWithIds.put(R.id.more_trigger_btn, 28);
        // Slots 29 to 32 and 33 to 36 are the two parallel groups. The super call passes them in
        // pairs: 29 then 33, 30 then 34, 31 then 35, 32 then 36.
        sViewsWithIds.put(R.id.pk_intrumant_container, 29);
        sViewsWithIds.put(R.id.scale_indicator_columnar_v, 30);
        sViewsWithIds.put(R.id.scale_indicator_rate_tv, 31);
        sViewsWithIds.put(R.id.scale_indicator_selected_Iv, 32);
        sViewsWithIds.put(R.id.pk_intrumant_container2, 33);
        sViewsWithIds.put(R.id.scale_indicator_columnar_v2, 34);
        sViewsWithIds.put(R.id.scale_indicator_rate_tv2, 35);
        sViewsWithIds.put(R.id.scale_indicator_selected_Iv2, 36);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    /**
     * -1 until the constructor's invalidateAll sets it to 1, and 0 after executeBindings.
     */
    public long mDirtyFlags = -1L;

    public DynamicPkBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 37 slots: thirty-six views with ids plus the root. A view id added above needs this
        // count raised.
        this(bindingComponent, root, mapBindings(bindingComponent
                , root, 37, sIncludes, sViewsWithIds));
    }

    public DynamicPkBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // The argument order follows the superclass, starting with bindings[18] (attended_num_tv)
        // and ending with bindings[14] (view3). A swapped index either casts a view to the wrong
        // type and throws ClassCastException, or silently wires a view of the right type to the
        // wrong field.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[18]
                , (android.widget.ImageView) bindings[3]
                , (androidx.cardview.widget.CardView) bindings[15]
                , (android.widget.TextView) bindings[24]
                , (android.widget.TextView) bindings[25]
                , (android.widget.ImageView) bindings[26]
                , (android.widget.TextView) bindings[20]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
                , (android.widget.ImageView) bindings[23]
                , (com.zenmerex.ui.SpannableFoldTextView) bindings[7]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[11]
                , (android.widget.ImageView) bindings[9]
                , (android.widget.ImageView) bindings[13]
                , (android.view.View) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[10]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[27]
                , (android.widget.ImageView) bindings[28]
                , (android.widget.TextView) bindings[5]
                , (android.widget.RelativeLayout) bindings[29]
                , (android.widget.RelativeLayout) bindings[33]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[19]
                , (android.view.View) bindings[30]
                , (android.view.View) bindings[34]
                , (android.widget.TextView) bindings[31]
                , (android.widget.TextView) bindings[35]
                , (android.widget.ImageView) bindings[32]
                , (android.widget.ImageView) bindings[36]
                , (android.widget.ImageView) bindings[21]
                , (android.widget.TextView) bindings[16]
                , (android.widget.TextView) bindings[17]
                , (android.widget.LinearLayout) bindings[4]
                , (android.view.View) bindings[14]
        );
        // Slot 0 is the root. Its tag is cleared once the mapper has checked it, and setRootTag
        // links this binding to the root before the first rebind is requested.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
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
        // Any variable id is accepted and ignored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // No views are updated here; the binding only records that nothing is pending.
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false tells the library that no observed field changed; none are registered,
        // since the super call passes a local field count of 0.
        return false;
    }
}
