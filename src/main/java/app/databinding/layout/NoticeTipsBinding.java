/*
 * Binds a notice-tips layout with four groups, collection, attention, comment and dynamic, each
 * with an icon, a count text, an unread-count text and an area view, plus one more view in slot 1.
 * mapBindings finds the views through viewIds and they are passed, grouped, to the
 * NewsCountBinding constructor; this class keeps only the root layout and a pending-flags word. No
 * variables are bound, so executeBindings only clears the flag that invalidateAll sets.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.zenmerex.im.R;

public class NoticeTipsBinding extends NewsCountBinding {

    @Nullable
    public static final IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIds = new SparseIntArray();
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * -1 sets all bits, so the binding reports pending work until the first executeBindings.
     */
    public long pendingFlags = -1L;

    static {
        viewIds.put(R.id.view, 1);
        viewIds.put(R.id.collection_tips_iv, 2);
        viewIds.put(R.id.collection_num_tips_tv, 3);
        viewIds.put(R.id.view_collection_area, 4);
        viewIds.put(R.id.attention_tips_iv, 5);
        viewIds.put(R.id.attention_num_tips_tv, 6);
        viewIds.put(R.id.view_attention_area, 7);
        viewIds.put(R.id.comment_tips_iv, 8);
        viewIds.put(R.id.comment_num_tips_tv, 9);
        viewIds.put(R.id.view_comment_area, 10);
        viewIds.put(R.id.dynamic_tips_iv, 11);
        viewIds.put(R.id.dynamic_num_tips_tv, 12);
        viewIds.put(R.id.view_dynamic_area, 13);
        viewIds.put(R.id.collection_unread_num_tv, 14);
        viewIds.put(R.id.attention_unread_num_tv, 15);
        viewIds.put(R.id.comment_unread_num_tv, 16);
        viewIds.put(R.id.dynamic_unread_num_tv, 17);
    }

    public NoticeTipsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includedLayouts, viewIds));
    }
    public NoticeTipsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Count text, icon and unread text come in attention, collection, comment and dynamic
        // order (slots 6,5,15 then 3,2,14 then 9,8,16 then 12,11,17), followed by the plain views
        // from slots 1, 7, 4, 10 and 13; each cast must match the superclass parameter in that
        // position.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[9]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[17]
            , (android.view.View) bindings[1]
            , (android.view.View) bindings[7]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[13]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the layout tag used during mapping; setRootTag then attaches this binding to the
        // root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            pendingFlags = 0x1L;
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
        // Reports any variable id as set while storing nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            pendingFlags = 0L;
        }
    }
}
