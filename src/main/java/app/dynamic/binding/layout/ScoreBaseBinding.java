/*
 * Holds direct references to the views of the score post card, so callers reach them through
 * fields rather than id lookups. The constructor takes the binding component, the root view and
 * the local field count and hands those three to ViewDataBinding. It then stores each supplied
 * view in the final field of the same name. Because every field is final and assigned only there,
 * the view references stay fixed for the binding's lifetime; a concrete subclass supplies the
 * binding behaviour that ViewDataBinding leaves abstract.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Base of the score post card binding: the author row, the text, the media pager, the score rows,
 * likes and the first comment.
 */
public abstract class ScoreBaseBinding extends ViewDataBinding {

    @NonNull
    public final TextView allScoreTv;

    @NonNull
    public final TextView attendedNumTv;

    @NonNull
    public final ImageView avatarIv;

    @NonNull
    public final TextView commentByNameTv;

    @NonNull
    public final TextView commentContentTv;

    @NonNull
    public final ImageView commentPraiseIv;

    @NonNull
    public final TextView commentTriggerBtn;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final ImageView cpmmentByAvatarIv;

    /**
     * Typed as com.zenmerex.ui.SpannableFoldTextView rather than TextView, so callers get that
     * class's API beyond TextView's.
     */
    @NonNull
    public final com.zenmerex.ui.SpannableFoldTextView descTv;

    @NonNull
    public final TextView followTv;

    /**
     * Typed only as View, so reaching anything inside it needs a cast or a findViewById on it.
     */
    @NonNull
    public final View include2;

    @NonNull
    public final TextView likeNumTv;

    @NonNull
    public final RelativeLayout mediasContaienrRl;

    @NonNull
    public final ViewPager2 mediasContainerVp;

    @NonNull
    public final ImageView moreTriggerBtn;

    @NonNull
    public final TextView myScoreTv;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final TextView postTimeTv;

    @NonNull
    public final TextView praiseTriggerBtn;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final LinearLayout scoreShowContainerLl;

    @NonNull
    public final TextView scoreTriggerBtn;

    @NonNull
    public final ImageView shareTriggerBtn;

    @NonNull
    public final LinearLayout tabLayoutContainer;

    @NonNull
    public final ConstraintLayout userInfoContainer;

    /**
     * Parameter order follows field order, and callers pass views by position; swapping two
     * neighbouring parameters of the same type, such as the TextView pairs, would still compile.
     */
    public ScoreBaseBinding(Object component, View view, int localFieldCount,
            TextView allScoreTv,
            TextView attendedNumTv,
            ImageView avatarIv,
            TextView commentByNameTv,
            TextView commentContentTv,
            ImageView commentPraiseIv,
            TextView commentTriggerBtn,
            ConstraintLayout constraintLayout,
            ImageView cpmmentByAvatarIv,
            com.zenmerex.ui.SpannableFoldTextView descTv,
            TextView followTv,
            View include2,
            TextView likeNumTv,
            RelativeLayout mediasContaienrRl,
            ViewPager2 mediasContainerVp,
            ImageView moreTriggerBtn,
            TextView myScoreTv,
            TextView nameTv,
            TextView postTimeTv,
            TextView praiseTriggerBtn,
            ConstraintLayout rootLayout,
            LinearLayout scoreShowContainerLl,
            TextView scoreTriggerBtn,
            ImageView shareTriggerBtn,
            LinearLayout tabLayoutContainer,
            ConstraintLayout userInfoContainer) {
        // ViewDataBinding takes the component, the root view and localFieldCount, the number of
        // observable local fields it tracks; Java requires this call before the field assignments
        // below.
        super(component, view, localFieldCount);
        this.allScoreTv = allScoreTv;
        this.attendedNumTv = attendedNumTv;
        this.avatarIv = avatarIv;
        this.commentByNameTv = commentByNameTv;
        this.commentContentTv = commentContentTv;
        this.commentPraiseIv = commentPraiseIv;
        this.commentTriggerBtn = commentTriggerBtn;
        this.constraintLayout = constraintLayout;
        this.cpmmentByAvatarIv = cpmmentByAvatarIv;
        this.descTv = descTv;
        this.followTv = followTv;
        this.include2 = include2;
        this.likeNumTv = likeNumTv;
        this.mediasContaienrRl = mediasContaienrRl;
        this.mediasContainerVp = mediasContainerVp;
        this.moreTriggerBtn = moreTriggerBtn;
        this.myScoreTv = myScoreTv;
        this.nameTv = nameTv;
        this.postTimeTv = postTimeTv;
        this.praiseTriggerBtn = praiseTriggerBtn;
        this.rootLayout = rootLayout;
        this.scoreShowContainerLl = scoreShowContainerLl;
        this.scoreTriggerBtn = scoreTriggerBtn;
        this.shareTriggerBtn = shareTriggerBtn;
        this.tabLayoutContainer = tabLayoutContainer;
        this.userInfoContainer = userInfoContainer;
    }
}

