/*
 * Holds one ImageView and one TextView for a subclass that resolves them, passing the component,
 * root view and local-field count on to ViewDataBinding first.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBaseBinding2 extends ViewDataBinding {

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView textView;

    public ImageTextBaseBinding2(Object o, View v, int i, ImageView imageView,
                                 TextView textView) {

        super(o, v, i);
        this.imageView = imageView;
        this.textView = textView;
    }
}
