/*
 * Holds a mark text, a media image and an indicator image for a video item; a subclass resolves
 * the three views, and the constructor stores them after ViewDataBinding has taken the component,
 * root and local-field count.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class VideoBaseBinding extends ViewDataBinding {

    @NonNull
    public final TextView gifMarkText;

    @NonNull
    public final ImageView mediaImage;

    @NonNull
    public final ImageView indicateImage;

    public VideoBaseBinding(Object component, View view, int localFieldCount, TextView gifMarkText,
                            ImageView mediaImage, ImageView indicateImage) {

        super(component, view, localFieldCount);

        this.gifMarkText = gifMarkText;
        this.mediaImage = mediaImage;
        this.indicateImage = indicateImage;
    }
}
