/*
 * Produces the examine and add binding from an inflated view. mapBindings collects the
 * ConstraintLayout root plus four id-tagged views into a 5-slot array, and the array constructor
 * casts them in base-constructor order. With no variables or observed fields, the dirty flag is
 * the only state, and executeBindings clears it without updating any view.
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

public class ExamineAddBinding extends ExamineAddBaseBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cover_iv, 1);
    sViewsWithIds.put(R.id.name_tv, 2);
    sViewsWithIds.put(R.id.examine_btn, 3);
    sViewsWithIds.put(R.id.add_btn, 4);
  }

  // views
  @NonNull
  public final ConstraintLayout rootLayout;

  public ExamineAddBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  public ExamineAddBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order follows the base parameters, not the slot numbers. add_btn at slot 4 is passed
    // first as addBtn, then cover_iv at 1, examine_btn at 3 and name_tv at 2. Both buttons are
    // cast to Button, so the layout must use Button or a subclass for those ids.
    super(bindingComponent, root, 0,  ((Button) bindings[4]), ((ImageView) bindings[1]), ((Button) bindings[3]), ((TextView) bindings[2])
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Drops the root's tag once it has been mapped, then records this binding on the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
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
      // Returns true while any flag bit is set, which holds from construction until the first
      // executeBindings.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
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
