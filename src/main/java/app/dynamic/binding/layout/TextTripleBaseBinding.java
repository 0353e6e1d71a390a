/*
 * Holds three TextViews for a subclass that resolves them; the constructor passes the component,
 * root and local-field count to ViewDataBinding and then stores textOne, textTwo and textThree in
 * argument order.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * 仨 TextView
 */
public abstract class TextTripleBaseBinding extends ViewDataBinding {

    @NonNull
    public final TextView textOne;

    @NonNull
    public final TextView textTwo;

    @NonNull
    public final TextView textThree;

    public TextTripleBaseBinding(Object o, View v, int i, TextView textOne,
                                 TextView textTwo,
                                 TextView textThree) {

        super(o, v, i);
        this.textOne = textOne;
        this.textTwo = textTwo;
        this.textThree = textThree;
    }
}
