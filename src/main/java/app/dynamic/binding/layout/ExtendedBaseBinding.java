/*
 * Abstract binding base that keeps five view references: two text views, two image views and a
 * plain view. They are set once from its constructor, after ViewDataBinding has been given the
 * component, root and local field count.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ExtendedBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageView badgeView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final View dividerView;

  /**
   * Subclasses must pass their views in this parameter order.
   */
  public ExtendedBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView, ImageView iconView, ImageView badgeView, TextView subtitleView,
      View dividerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
    this.iconView = iconView;
    this.badgeView = badgeView;
    this.subtitleView = subtitleView;
    this.dividerView = dividerView;
  }

}
