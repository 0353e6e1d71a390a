/*
 * Abstract data-binding base holding six view references (three ImageViews, a SeekBar, a TextView
 * and a plain View), each stored once in the constructor after the base ViewDataBinding setup.
 * SeekBarControlBindingImpl fills them from its slots 1 to 6.
 */
package app.layout.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SeekBarControlBinding extends ViewDataBinding {

    @NonNull
    public final ImageView leadIcon;

    @NonNull
    public final ImageView trailIcon;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final ImageView thumbIcon;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final View dividerView;

    /**
     * leadIcon, trailIcon and thumbIcon share a type, so swapping any two of them compiles without
     * error but binds the wrong view.
     */
    public SeekBarControlBinding(Object bindingComponent, View root, int localFieldCount,
                                @NonNull ImageView leadIcon, @NonNull ImageView trailIcon, @NonNull SeekBar seekBar, @NonNull ImageView thumbIcon, @NonNull TextView valueText, @NonNull View dividerView) {
        super(bindingComponent, root, localFieldCount);
        this.leadIcon = leadIcon;
        this.trailIcon = trailIcon;
        this.seekBar = seekBar;
        this.thumbIcon = thumbIcon;
        this.valueText = valueText;
        this.dividerView = dividerView;
    }
}
