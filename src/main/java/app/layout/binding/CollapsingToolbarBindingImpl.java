/*
 * Builds the concrete binding for the collapsing-toolbar layout: one scan of the view tree under
 * root fills a slot array, slot 0 becomes rootLayout and slots 1 to 20 are cast and handed to the
 * CollapsingToolbarBinding fields. The layout has no variables or expressions, so the only state
 * is pendingFlags. invalidateAll sets it and asks for a rebind, hasPendingBindings tests it, and
 * executeBindings clears it without touching any view.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.base.R;
import com.zenmerex.ui.AppBarLayout2;
import com.zenmerex.ui.WowCollapsingToolbarLayout;

public class CollapsingToolbarBindingImpl extends CollapsingToolbarBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Slots begin at 2 because slot 0 is the root and slot 1, the collapsing toolbar, has no
        // id entry here; mapBindings fills such a slot from the view's binding tag instead.
        viewIdMap.put(R.id.popwindow_guide_container, 2);
        viewIdMap.put(R.id.user_appbar_layout, 3);
        viewIdMap.put(R.id.global_newthing_btn, 4);
        viewIdMap.put(R.id.rl_global_newthing, 5);
        viewIdMap.put(R.id.title_tv, 6);
        viewIdMap.put(R.id.has_new_mark_cd, 7);
        viewIdMap.put(R.id.image_iv1, 8);
        viewIdMap.put(R.id.image_iv2, 9);
        viewIdMap.put(R.id.image_iv3, 10);
        viewIdMap.put(R.id.waou_report_btn, 11);
        viewIdMap.put(R.id.wow_report_title_tv, 12);
        viewIdMap.put(R.id.wow_report_has_new_mark_cd, 13);
        viewIdMap.put(R.id.wow_report_image_iv1, 14);
        viewIdMap.put(R.id.wow_report_image_iv2, 15);
        viewIdMap.put(R.id.ll_topic_type_selector1, 16);
        viewIdMap.put(R.id.hot_tv, 17);
        viewIdMap.put(R.id.newest_tv, 18);
        viewIdMap.put(R.id.dynamic_trigger_btn, 19);
        viewIdMap.put(R.id.task_dynamic_indicate_fl, 20);
    }
    @NonNull
    public final RelativeLayout rootLayout;
    public long pendingFlags;

    public CollapsingToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 is the slot count, indexes 0 to 20; for example the view with R.id.title_tv lands in
        // bindings[6] because viewIdMap maps that id to 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 21, includedLayouts, viewIdMap));
    }
    public CollapsingToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // After bindings[1], the arguments follow the alphabetical order of the view ids rather
        // than slot order, so headerContainer gets bindings[19] (R.id.dynamic_trigger_btn); each
        // cast throws ClassCastException if the layout has another view class at that id.
        super(bindingComponent, root, 0
                , (WowCollapsingToolbarLayout) bindings[1]
                , (RelativeLayout) bindings[19]
                , (CardView) bindings[4]
                , (CardView) bindings[7]
                , (TextView) bindings[17]
                , (ImageView) bindings[8]
                , (ImageView) bindings[9]
                , (ImageView) bindings[10]
                , (LinearLayout) bindings[16]
                , (TextView) bindings[18]
                , (View) bindings[2]
                , (RelativeLayout) bindings[5]
                , (FrameLayout) bindings[20]
                , (TextView) bindings[6]
                , (AppBarLayout2) bindings[3]
                , (CardView) bindings[11]
                , (CardView) bindings[13]
                , (ImageView) bindings[14]
                , (ImageView) bindings[15]
                , (TextView) bindings[12]
        );
        this.pendingFlags = -1;
        // Clears the tag on the toolbar view after mapBindings has read the slots.
        this.collapsingToolbar.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Queues the first pass; hasPendingBindings reports true until executeBindings runs.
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
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Trace: -1 at construction, 1 after invalidateAll, 0 here, so later
            // hasPendingBindings calls return false.
            this.pendingFlags = 0;
        }
    }
}
