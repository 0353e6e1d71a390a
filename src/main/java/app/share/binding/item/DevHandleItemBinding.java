/*
 * Binds the dev-handle item layout, whose icon and name views mapBindings finds through viewIds
 * and passes to DevHandleItemBindingBase. CooperateDataBinderMapper.getDataBinder creates it after
 * checking the root's layout tag. No variables or observable fields are bound, so the pending flag
 * set by invalidateAll is only cleared by executeBindings.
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

public class DevHandleItemBinding extends DevHandleItemBindingBase {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts;

  @Nullable
  public static final SparseIntArray viewIds;

  static {
    includedLayouts = null;
    // Icon goes to slot 1 and name to slot 2; slot 0 is the root, hence the count 3 below.
    viewIds = new SparseIntArray();
    viewIds.put(R.id.iv_option_icon, 1);
    viewIds.put(R.id.tv_option_name, 2);
  }

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * All bits are set at creation, so hasPendingBindings is true until the first executeBindings.
   */
  public long pendingFlags = -1L;

  public DevHandleItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includedLayouts, viewIds));
  }

  public DevHandleItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Clears the layout tag that mapBindings consumed before setRootTag stores this binding on the
    // root.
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
