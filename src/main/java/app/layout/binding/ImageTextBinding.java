/*
 * Abstract data-binding base holding one ImageView and one TextView, both stored once in the
 * constructor after the base ViewDataBinding setup; ImageTextBindingImpl supplies them from its
 * slots 1 and 2.
 */
package app.layout.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBinding extends ViewDataBinding {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textView;

    public ImageTextBinding(Object bindingComponent, View root, int localFieldCount,
                                @NonNull ImageView imageView, @NonNull TextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.textView = textView;
    }
}
