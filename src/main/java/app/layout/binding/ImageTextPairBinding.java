/*
 * Abstract data-binding base storing one ImageView and two TextViews, each set once in the
 * constructor after the base ViewDataBinding setup. The two text parameters share a type, so
 * passing them in the wrong order compiles but swaps titleText and subtitleText.
 */
package app.layout.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ImageTextPairBinding extends ViewDataBinding {

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    public ImageTextPairBinding(Object bindingComponent, View root, int localFieldCount,
                                @NonNull ImageView iconView, @NonNull TextView titleText, @NonNull TextView subtitleText) {
        super(bindingComponent, root, localFieldCount);
        this.iconView = iconView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}
