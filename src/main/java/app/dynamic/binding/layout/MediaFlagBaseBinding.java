/*
 * Holds a mark text and two images for a media flag layout; a subclass resolves the views, and the
 * constructor stores them after passing the component, root and local-field count to
 * ViewDataBinding.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MediaFlagBaseBinding extends ViewDataBinding {

    @NonNull
    public final TextView markText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageView flagImage;

    public MediaFlagBaseBinding(Object component, View view, int localFieldCount, TextView markText,
                                ImageView iconImage, ImageView flagImage) {

        super(component, view, localFieldCount);

        this.markText = markText;
        this.iconImage = iconImage;
        this.flagImage = flagImage;
    }
}
