/*
 * Holds the follow text, avatar image and name text of a user card for a subclass that resolves
 * them; the constructor hands the component, root and local-field count to ViewDataBinding before
 * storing the three views.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class UserCardBaseBinding extends ViewDataBinding {

    @NonNull
    public final TextView followText;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final TextView nameText;

    public UserCardBaseBinding(Object component, View view, int localFieldCount, TextView followText,
                               ImageView avatarImage, TextView nameText) {

        super(component, view, localFieldCount);

        this.followText = followText;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
    }
}
