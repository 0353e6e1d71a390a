/*
 * Abstract data-binding base with one TextView field, stored once in the constructor after the
 * base setup; ConstraintTextBindingImpl extends it with a ConstraintLayout root.
 */
package app.layout.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SingleTextAltBinding extends ViewDataBinding {

    @NonNull
    public final TextView textView;

    public SingleTextAltBinding(Object bindingComponent, View root, int localFieldCount,
                                @NonNull TextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.textView = textView;
    }
}
