/*
 * Abstract holder of a vote post card's views. A concrete binding passes the root, a count of
 * observed fields and thirty-six views to the constructor, which stores each one in a public final
 * field and does nothing else. Many views come in twins whose names differ by a trailing 2, such
 * as coverIv and coverIv2, while textTextMultiLine1 and textTextMultiLine2 use 1 and 2. No view is
 * looked up, checked or bound here.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the PK vote post card binding: the author row, the text, the two pictures with their
 * options and result bars, likes and the first comment.
 */
public abstract class DynamicBaseBinding extends ViewDataBinding {

    @NonNull
    public final TextView attendedNumTv;

    @NonNull
    public final ImageView avatarIv;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final TextView commentByNameTv;

    @NonNull
    public final TextView commentContentTv;

    @NonNull
    public final ImageView commentLikeIv;

    /**
     * The fields ending in TriggerBtn differ in type: commentTriggerBtn and praiseTriggerBtn are
     * TextViews, while moreTriggerBtn and shareTriggerBtn are ImageViews. Code that treats them
     * alike must go through View.
     */
    @NonNull
    public final TextView commentTriggerBtn;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ImageView cpmmentByAvatarIv;

    /**
     * The only field of a non-platform view class; a plain TextView cannot be passed here.
     */
    @NonNull
    public final com.zenmerex.ui.SpannableFoldTextView descTv;

    @NonNull
    public final ImageView coverIv;

    @NonNull
    public final ImageView coverIv2;

    @NonNull
    public final ImageView displayVideoIv;

    @NonNull
    public final ImageView displayVideoIv2;

    /**
     * favoritesInclude, view3 and the two scaleIndicatorColumnarV fields are typed as plain View,
     * so they accept any view and expose only View methods.
     */
    @NonNull
    public final View favoritesInclude;

    @NonNull
    public final TextView followTv;

    @NonNull
    public final TextView gifMarkTv;

    @NonNull
    public final TextView gifMarkTv2;

    @NonNull
    public final TextView likeNumTv;

    @NonNull
    public final ImageView moreTriggerBtn;

    @NonNull
    public final TextView nameTv;

    /**
     * pkIntrumantContainer and pkIntrumantContainer2 are the only RelativeLayouts, so swapping
     * them is the one mix-up of that type the compiler cannot catch.
     */
    @NonNull
    public final RelativeLayout pkIntrumantContainer;

    @NonNull
    public final RelativeLayout pkIntrumantContainer2;

    @NonNull
    public final TextView postTimeTv;

    @NonNull
    public final TextView praiseTriggerBtn;

    @NonNull
    public final View scaleIndicatorColumnarV;

    @NonNull
    public final View scaleIndicatorColumnarV2;

    @NonNull
    public final TextView scaleIndicatorRateTv;

    @NonNull
    public final TextView scaleIndicatorRateTv2;

    /**
     * scaleIndicatorSelectedIv and its twin are ImageViews, while the rate fields beside them are
     * TextViews and the columnar ones plain Views.
     */
    @NonNull
    public final ImageView scaleIndicatorSelectedIv;

    @NonNull
    public final ImageView scaleIndicatorSelectedIv2;

    @NonNull
    public final ImageView shareTriggerBtn;

    /**
     * Numbered 1 and 2, rather than plain and 2 like the other twins.
     */
    @NonNull
    public final TextView textTextMultiLine1;

    @NonNull
    public final TextView textTextMultiLine2;

    /**
     * Each of these containers is alone in its type: userInfoContainer is the only LinearLayout,
     * cardView the only CardView and constraintLayout the only ConstraintLayout among the fields.
     */
    @NonNull
    public final LinearLayout userInfoContainer;

    @NonNull
    public final View view3;

    /**
     * Thirty-six positional view parameters in roughly alphabetical order of name, with descTv
     * placed ahead of coverIv. Each twin sits next to its partner, so swapping the two, or any two
     * neighbors of the same type, compiles and silently crosses their fields.
     */
    public DynamicBaseBinding(Object component, View view, int localFieldCount,
            TextView attendedNumTv,
            ImageView avatarIv,
            CardView cardView,
            TextView commentByNameTv,
            TextView commentContentTv,
            ImageView commentLikeIv,
            TextView commentTriggerBtn,
            ConstraintLayout constraintLayout,
            ImageView cpmmentByAvatarIv,
            com.zenmerex.ui.SpannableFoldTextView descTv,
            ImageView coverIv,
            ImageView coverIv2,
            ImageView displayVideoIv,
            ImageView displayVideoIv2,
            View favoritesInclude,
            TextView followTv,
            TextView gifMarkTv,
            TextView gifMarkTv2,
            TextView likeNumTv,
            ImageView moreTriggerBtn,
            TextView nameTv,
            RelativeLayout pkIntrumantContainer,
            RelativeLayout pkIntrumantContainer2,
            TextView postTimeTv,
            TextView praiseTriggerBtn,
            View scaleIndicatorColumnarV,
            View scaleIndicatorColumnarV2,
            TextView scaleIndicatorRateTv,
            TextView scaleIndicatorRateTv2,
            ImageView scaleIndicatorSelectedIv,
            ImageView scaleIndicatorSelectedIv2,
            ImageView shareTriggerBtn,
            TextView textTextMultiLine1,
            TextView textTextMultiLine2,
            LinearLayout userInfoContainer,
            View view3) {
        // localFieldCount is passed on untouched to ViewDataBinding; this class observes nothing
        // itself.
        super(component, view, localFieldCount);
        this.attendedNumTv = attendedNumTv;
        this.avatarIv = avatarIv;
        this.cardView = cardView;
        this.commentByNameTv = commentByNameTv;
        this.commentContentTv = commentContentTv;
        this.commentLikeIv = commentLikeIv;
        this.commentTriggerBtn = commentTriggerBtn;
        this.constraintLayout = constraintLayout;
        this.cpmmentByAvatarIv = cpmmentByAvatarIv;
        this.descTv = descTv;
        this.coverIv = coverIv;
        this.coverIv2 = coverIv2;
        this.displayVideoIv = displayVideoIv;
        this.displayVideoIv2 = displayVideoIv2;
        this.favoritesInclude = favoritesInclude;
        this.followTv = followTv;
        this.gifMarkTv = gifMarkTv;
        this.gifMarkTv2 = gifMarkTv2;
        this.likeNumTv = likeNumTv;
        this.moreTriggerBtn = moreTriggerBtn;
        this.nameTv = nameTv;
        this.pkIntrumantContainer = pkIntrumantContainer;
        this.pkIntrumantContainer2 = pkIntrumantContainer2;
        this.postTimeTv = postTimeTv;
        this.praiseTriggerBtn = praiseTriggerBtn;
        this.scaleIndicatorColumnarV = scaleIndicatorColumnarV;
        this.scaleIndicatorColumnarV2 = scaleIndicatorColumnarV2;
        this.scaleIndicatorRateTv = scaleIndicatorRateTv;
        this.scaleIndicatorRateTv2 = scaleIndicatorRateTv2;
        this.scaleIndicatorSelectedIv = scaleIndicatorSelectedIv;
        this.scaleIndicatorSelectedIv2 = scaleIndicatorSelectedIv2;
        this.shareTriggerBtn = shareTriggerBtn;
        this.textTextMultiLine1 = textTextMultiLine1;
        this.textTextMultiLine2 = textTextMultiLine2;
        this.userInfoContainer = userInfoContainer;
        // The constructor ends after storing view3; nothing is derived from the stored views.
        this.view3 = view3;
    }
}

