/*
 * Binds an inflated top bar view. mapBindings gathers the ConstraintLayout root plus seven
 * id-tagged views into an 8-slot array. The array constructor casts them to Button, ImageView or
 * TextView in the order the base constructor expects. With no variables and no observed fields,
 * rebinding does nothing beyond clearing the dirty flag.
 */
package collection.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.collection.R;

public class SelectTopBarBinding extends SelectTopBarBaseBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // top_btn and cancel_top_btn take slots 1 and 2, and the three mark images follow at 5 to 7.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.top_btn, 1);
    sViewsWithIds.put(R.id.cancel_top_btn, 2);
    sViewsWithIds.put(R.id.cover_iv, 3);
    sViewsWithIds.put(R.id.title_tv, 4);
    sViewsWithIds.put(R.id.last_mark_iv, 5);
    sViewsWithIds.put(R.id.multi_mark_iv, 6);
    sViewsWithIds.put(R.id.private_mark_iv, 7);
  }

  // views
  @NonNull
  public final ConstraintLayout rootLayout;

  public SelectTopBarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  public SelectTopBarBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // cancel_top_btn at slot 2 is passed first as cancelTopBtn, and top_btn at slot 1 is passed
    // last as topBtn. The marks at 5, 6 and 7 become lastMarkIv, multiMarkIv and privateMarkIv in
    // that order.
    super(bindingComponent, root, 0,  ((Button) bindings[2]), ((ImageView) bindings[3]), ((ImageView) bindings[5]), ((ImageView) bindings[6]), ((ImageView) bindings[7]), ((TextView) bindings[4]), ((Button) bindings[1])
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Leaves the binding with a rebind pending, so hasPendingBindings returns true until
    // executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variables are declared, so any id is reported as set and the value is discarded.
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
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
