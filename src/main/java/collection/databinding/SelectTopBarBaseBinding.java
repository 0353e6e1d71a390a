/*
 * Holds the seven views of a top bar as final fields: top and cancel buttons, a cover image, three
 * mark images and a title text. The constructor forwards the binding component, root and
 * observed-field count to ViewDataBinding, then stores each view it receives. None of the fields
 * can be reassigned afterward.
 */
package collection.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SelectTopBarBaseBinding extends ViewDataBinding {
  @NonNull
  public final Button cancelTopBtn;

  @NonNull
  public final ImageView coverIv;

  @NonNull
  public final ImageView lastMarkIv;

  @NonNull
  public final ImageView multiMarkIv;

  @NonNull
  public final ImageView privateMarkIv;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final Button topBtn;

  public SelectTopBarBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button cancelTopBtn, ImageView coverIv, ImageView lastMarkIv, ImageView multiMarkIv,
      ImageView privateMarkIv, TextView titleTv, Button topBtn) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelTopBtn = cancelTopBtn;
    this.coverIv = coverIv;
    this.lastMarkIv = lastMarkIv;
    this.multiMarkIv = multiMarkIv;
    this.privateMarkIv = privateMarkIv;
    this.titleTv = titleTv;
    this.topBtn = topBtn;
  }

}
