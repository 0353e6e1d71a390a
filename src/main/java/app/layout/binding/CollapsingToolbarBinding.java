/*
 * Declares, as an abstract ViewDataBinding, twenty final view references for a layout built from a
 * collapsing toolbar, an app bar, four cards and several text, image and container views.
 * CollapsingToolbarBindingImpl locates the views and passes them to the only constructor. That
 * constructor runs the base setup and then stores each argument in the field of the same name.
 * Nothing here reads or changes the views after that.
 */
package app.layout.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.ui.AppBarLayout2;
import com.zenmerex.ui.WowCollapsingToolbarLayout;

public abstract class CollapsingToolbarBinding extends ViewDataBinding {

    /**
     * Receives bindings[1] from CollapsingToolbarBindingImpl, the one slot there without an id
     * entry in viewIdMap.
     */
    @NonNull
    public final WowCollapsingToolbarLayout collapsingToolbar;

    @NonNull
    public final RelativeLayout headerContainer;

    @NonNull
    public final CardView firstCard;

    @NonNull
    public final CardView secondCard;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final LinearLayout tagsLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final View shadowView;

    @NonNull
    public final RelativeLayout contentContainer;

    @NonNull
    public final FrameLayout bodyFrame;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final AppBarLayout2 appBar;

    @NonNull
    public final CardView thirdCard;

    @NonNull
    public final CardView fourthCard;

    @NonNull
    public final ImageView badgeIcon;

    @NonNull
    public final ImageView arrowIcon;

    @NonNull
    public final TextView counterText;

    /**
     * Arguments are positional and several share a type (four CardView, five ImageView, four
     * TextView, two RelativeLayout), so two swapped arguments still compile but put views in the
     * wrong fields; callers must keep this exact order.
     */
    public CollapsingToolbarBinding(Object bindingComponent, View root, int localFieldCount,
                                @NonNull WowCollapsingToolbarLayout collapsingToolbar, @NonNull RelativeLayout headerContainer, @NonNull CardView firstCard, @NonNull CardView secondCard, @NonNull TextView titleText, @NonNull ImageView coverImage, @NonNull ImageView avatarImage, @NonNull ImageView iconImage, @NonNull LinearLayout tagsLayout, @NonNull TextView subtitleText, @NonNull View shadowView, @NonNull RelativeLayout contentContainer, @NonNull FrameLayout bodyFrame, @NonNull TextView footerText, @NonNull AppBarLayout2 appBar, @NonNull CardView thirdCard, @NonNull CardView fourthCard, @NonNull ImageView badgeIcon, @NonNull ImageView arrowIcon, @NonNull TextView counterText) {
        // The base setup runs before any field is assigned, so code reached from it would still
        // find these fields null; the shown subclass passes localFieldCount as 0.
        super(bindingComponent, root, localFieldCount);
        this.collapsingToolbar = collapsingToolbar;
        this.headerContainer = headerContainer;
        this.firstCard = firstCard;
        this.secondCard = secondCard;
        this.titleText = titleText;
        this.coverImage = coverImage;
        this.avatarImage = avatarImage;
        this.iconImage = iconImage;
        this.tagsLayout = tagsLayout;
        this.subtitleText = subtitleText;
        this.shadowView = shadowView;
        this.contentContainer = contentContainer;
        this.bodyFrame = bodyFrame;
        this.footerText = footerText;
        this.appBar = appBar;
        this.thirdCard = thirdCard;
        this.fourthCard = fourthCard;
        this.badgeIcon = badgeIcon;
        this.arrowIcon = arrowIcon;
        this.counterText = counterText;
    }
}
