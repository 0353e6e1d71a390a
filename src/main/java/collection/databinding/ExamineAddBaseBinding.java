/*
 * Holds the add and examine buttons, the cover image and the name text of a layout as final
 * fields. The constructor forwards the binding component, root and observed-field count to
 * ViewDataBinding, then sets each field once.
 */
package collection.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ExamineAddBaseBinding extends ViewDataBinding {
  @NonNull
  public final Button addBtn;

  @NonNull
  public final ImageView coverIv;

  @NonNull
  public final Button examineBtn;

  @NonNull
  public final TextView nameTv;

  public ExamineAddBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addBtn, ImageView coverIv, Button examineBtn, TextView nameTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addBtn = addBtn;
    this.coverIv = coverIv;
    this.examineBtn = examineBtn;
    this.nameTv = nameTv;
  }

}
