/*
 * Holds the views of a member-select row, found once by mapBindings and handed to
 * MemberSelectBindingBase as typed fields. No variables are bound, so the only state is
 * pendingFlags: the constructor marks it dirty through invalidateAll, requestRebind schedules
 * executeBindings, and executeBindings just clears it.
 */
package app.databinding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.im.R;

public class MemberSelectBinding extends MemberSelectBindingBase {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts includedLayouts;

  @Nullable
  public static final SparseIntArray viewIds;

  static {
    includedLayouts = null;
    // Values are slots in the bindings array; slot 0 is the root, so mapBindings is asked for 6
    // slots.
    viewIds = new SparseIntArray();
    viewIds.put(R.id.select_iv, 1);
    viewIds.put(R.id.user_avatar_iv, 2);
    viewIds.put(R.id.user_name_tv, 3);
    viewIds.put(R.id.is_owner_tv, 4);
    viewIds.put(R.id.view_click_view, 5);
  }

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Starts with every bit set, so hasPendingBindings is true even before the constructor's
   * invalidateAll runs.
   */
  public long pendingFlags = -1L;

  public MemberSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includedLayouts, viewIds));
  }

  public MemberSelectBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not slot order: slot 4 comes first, then
    // slots 1, 2, 3 and 5.
    super(bindingComponent, root, 0, (TextView) bindings[4], (ImageView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3], (View) bindings[5]);
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Clears the layout tag that mapBindings read, before setRootTag stores this binding on the
    // root view.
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
