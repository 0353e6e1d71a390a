/*
 * Binds the invite item layout, whose icon and name views are located by mapBindings using viewIds
 * and passed to InviteItemBindingBase. CooperateDataBinderMapper.getDataBinder creates it once the
 * root's tag matches the invite layout. Nothing is bound to variables, so invalidateAll only marks
 * the flag and executeBindings only clears it.
 */
package app.share.binding.item;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.share.R;

public class InviteItemBinding extends InviteItemBindingBase {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts;

  @Nullable
  public static final SparseIntArray viewIds;

  static {
    includedLayouts = null;
    // Same ids as the dev-handle item: icon in slot 1, name in slot 2 and the root in slot 0, so 3
    // slots are mapped.
    viewIds = new SparseIntArray();
    viewIds.put(R.id.iv_option_icon, 1);
    viewIds.put(R.id.tv_option_name, 2);
  }

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Starts at -1, so the binding counts as dirty before invalidateAll sets it to 1.
   */
  public long pendingFlags = -1L;

  public InviteItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIds));
  }

  public InviteItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Drops the layout tag from the root view; setRootTag then links the root back to this
    // binding.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      pendingFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (pendingFlags != 0L) {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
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
