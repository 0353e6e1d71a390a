/*
 * Holds typed references to the views of a comment item, so callers reach them directly instead of
 * looking them up. A concrete subclass resolves the views and hands them to the one constructor.
 * That constructor passes the component, root and local-field count to ViewDataBinding and then
 * fills each final field from its matching argument.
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

/**
 * 评论dataBinding
 */
public abstract class CommentDetailBaseBinding extends ViewDataBinding {

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final View clickNameView;

    @NonNull
    public final View clickView;

    @NonNull
    public final View clickTopView;

    @NonNull
    public final ConstraintLayout contentLayout;

    //评论信息TextView
    @NonNull
    public final TextView contentText;

    @NonNull
    public final View bottomClickView;

    /**
     * CommentDetailBinding fills this from the view_first_level_area view.
     */
    @NonNull
    public final View firstLevelView;

    @NonNull
    public final ImageView commentOptionImage;

    /**
     * CommentDetailBinding fills this from the like_indicate_container view, not from
     * like_indicate_iv, which goes to likeIndicateImage.
     */
    @NonNull
    public final ImageView likeContainerImage;

    @NonNull
    public final ImageView likeIndicateImage;

    @NonNull
    public final TextView likeNumText;

    @NonNull
    public final View lineView;

    @NonNull
    public final LinearLayout extLayout;

    @NonNull
    public final TextView nameText;

    /**
     * CommentDetailBinding fills this from the need_ext_tips_tv view.
     */
    @NonNull
    public final TextView tvFold;

    @NonNull
    public final RelativeLayout replyContainer;

    @NonNull
    public final LinearLayout replyLayout;

    @NonNull
    public final TextView authorFlagText;

    /**
     * Six parameters share the type View, so swapping two of them, such as clickView and
     * clickNameView, still compiles and only shows at run time as the wrong view in a field. The
     * parameter order also differs from the field order, with clickView coming before
     * clickNameView.
     */
    public CommentDetailBaseBinding(Object component, View root, int localFieldCount, ImageView avatarImage,
                                    View clickView, View clickNameView, View clickTopView,
                                    ConstraintLayout contentLayout,
                                    TextView contentText,
                                    ImageView commentOptionImage,
                                    ImageView likeContainerImage,
                                    ImageView likeIndicateImage, TextView likeNumText, View lineView,
                                    LinearLayout extLayout,
                                    TextView nameText,
                                    TextView tvFold, RelativeLayout replyContainer, LinearLayout replyLayout,
                                    TextView authorFlagText,
                                    View bottomClickView, View firstLevelView) {

        // CommentDetailBinding passes 0 here, so ViewDataBinding tracks no observable fields for
        // it.
        super(component, root, localFieldCount);

        this.avatarImage = avatarImage;
        this.clickView = clickView;
        this.clickNameView = clickNameView;
        this.clickTopView = clickTopView;
        this.contentLayout = contentLayout;
        this.contentText = contentText;
        this.commentOptionImage = commentOptionImage;
        this.likeContainerImage = likeContainerImage;
        this.likeIndicateImage = likeIndicateImage;
        this.likeNumText = likeNumText;
        this.lineView = lineView;
        this.extLayout = extLayout;
        this.nameText = nameText;
        this.tvFold = tvFold;
        this.replyContainer = replyContainer;
        this.replyLayout = replyLayout;
        this.authorFlagText = authorFlagText;
        this.bottomClickView = bottomClickView;
        this.firstLevelView = firstLevelView;
    }
}
