/*
 * Abstract binding base holding one text view and two image views. A subclass constructor passes
 * them in after the component, root and local field count go to ViewDataBinding.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView textView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageView badgeView;

  public ImageTextBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView, ImageView iconView, ImageView badgeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
    this.iconView = iconView;
    this.badgeView = badgeView;
  }

}
