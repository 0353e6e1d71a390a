/*
 * Adds a title and its view holders to TabItem for text-based subclasses. It inflates no views
 * itself, leaving that to the createTabView of a subclass.
 */
package app.ui.tab;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.ScaleLayout;
import com.zenmerex.base.BaseTabOptionFragment;

public class TextTab extends TabItem {
    @Nullable
    public CharSequence title;

    /**
     * Both stay null here until a subclass binds them in createTabView.
     */
    @Nullable
    public ScaleLayout scaleLayout;
    @Nullable
    public TextView titleView;

    public TextTab(@Nullable CharSequence title,
                   @NonNull Class<? extends BaseTabOptionFragment> fragmentClass, @Nullable Bundle fragmentArgs, boolean reuseFragment) {
        super(fragmentClass, fragmentArgs, reuseFragment, title);
        // Subclasses read this field when they build the title view in createTabView.
        this.title = title;
    }

    /**
     * Until titleView is bound, only the field changes; a subclass's createTabView later applies the stored
     * title.
     */
    public void setTitle(@Nullable CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
