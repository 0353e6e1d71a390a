/*
 * Wraps an inflated layout that has a create button and a sort button. mapBindings places the
 * ConstraintLayout root in slot 0 and the two id-tagged TextViews in slots 1 and 2 of a 3-slot
 * array. The array constructor casts them into the base fields. The binding has no variables, so
 * invalidateAll and executeBindings only raise and clear the dirty flag.
 */
package collection.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.collection.R;

public class CreateSortBinding extends CreateSortBaseBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.create_btn, 1);
    sViewsWithIds.put(R.id.sort_btn, 2);
  }

  // views
  @NonNull
  public final ConstraintLayout rootLayout;

  public CreateSortBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  public CreateSortBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // create_btn was registered at 1 and sort_btn at 2, so bindings[1] becomes createBtn and
    // bindings[2] becomes sortBtn. Swapping either number in the table without swapping it here
    // would swap the fields.
    super(bindingComponent, root, 0,  ((TextView) bindings[1]), ((TextView) bindings[2])
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // The binding is created with a rebind pending. The first executeBindings changes nothing on
    // screen and just clears the flag.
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
    // Accepts any variable id and ignores the value.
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
