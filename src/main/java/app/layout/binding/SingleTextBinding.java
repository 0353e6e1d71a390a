/*
 * Abstract data-binding base with one TextView field, stored once in the constructor after the
 * base setup; RelativeTextBindingImpl extends it with a RelativeLayout root.
 */
package app.layout.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SingleTextBinding extends ViewDataBinding {

    @NonNull
    public final TextView textView;

    public SingleTextBinding(Object bindingComponent, View root, int localFieldCount,
                                @NonNull TextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.textView = textView;
    }
}
