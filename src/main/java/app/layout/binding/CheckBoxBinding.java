/*
 * Abstract data-binding base that keeps one CheckBox reference, assigned once in the constructor
 * right after the base ViewDataBinding setup.
 */
package app.layout.binding;

import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CheckBoxBinding extends ViewDataBinding {

    @NonNull
    public final CheckBox checkBox;

    public CheckBoxBinding(Object bindingComponent, View root, int localFieldCount,
                                @NonNull CheckBox checkBox) {
        super(bindingComponent, root, localFieldCount);
        this.checkBox = checkBox;
    }
}
