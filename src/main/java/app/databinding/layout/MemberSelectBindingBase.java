/*
 * Exposes the five views of a member-select row as final public fields, set once after
 * ViewDataBinding gets the component, root and local field count.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MemberSelectBindingBase extends ViewDataBinding {
  @NonNull
  public final ImageView avatarView;

  @NonNull
  public final View clickView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView ownerView;

  @NonNull
  public final ImageView selectIconView;

  /**
   * Parameter order differs from field order, so a subclass must pass each view in the position
   * named for it.
   */
  public MemberSelectBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      TextView ownerView, ImageView selectIconView, ImageView avatarView, TextView nameView,
      View clickView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ownerView = ownerView;
    this.selectIconView = selectIconView;
    this.avatarView = avatarView;
    this.nameView = nameView;
    this.clickView = clickView;
  }
}
