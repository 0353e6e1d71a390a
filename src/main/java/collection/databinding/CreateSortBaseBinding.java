/*
 * Holds the create and sort text views of a small layout. The constructor first forwards the
 * binding component, root and observed-field count to ViewDataBinding, then takes both views.
 */
package collection.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CreateSortBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView createBtn;

  @NonNull
  public final TextView sortBtn;

  public CreateSortBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView createBtn, TextView sortBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.createBtn = createBtn;
    this.sortBtn = sortBtn;
  }
}
