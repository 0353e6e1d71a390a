/*
 * Abstract holder of a post card's views that a concrete binding fills in. Its constructor takes
 * the root, a count of observed fields and twenty views in a fixed order, and stores each view in
 * a public final field. It finds and checks nothing itself, so the @NonNull marks hold only as far
 * as the subclass passes real views. It keeps no other state and adds no binding logic.
 */
package app.dynamic.binding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the picture post card binding: the author row, the text, the media list, likes, the
 * first comment and the favorite it was synced to.
 */
public abstract class ContentBaseBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout commentLayout;

    /**
     * Typed as plain View, so any kind of view can be passed here, unlike the typed fields around
     * it; authorArea is the same.
     */
    @NonNull
    public final View favoriteLayout;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final ImageView commentAvatar;

    @NonNull
    public final ImageView shareButton;

    @NonNull
    public final ImageView favoriteButton;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final LinearLayout authorInfo;

    @NonNull
    public final RecyclerView mediaList;

    @NonNull
    public final TextView commentCount;

    @NonNull
    public final TextView commentsTitle;

    @NonNull
    public final TextView commentContent;

    @NonNull
    public final TextView commentNickname;

    @NonNull
    public final TextView followButton;

    /**
     * The one field typed with a custom view class rather than a platform or AndroidX widget, so a
     * plain TextView cannot be passed for it.
     */
    @NonNull
    public final com.zenmerex.ui.SpannableFoldTextView contentText;

    @NonNull
    public final TextView likeCount;

    @NonNull
    public final TextView commentLikeCount;

    @NonNull
    public final TextView nickname;

    @NonNull
    public final TextView createTime;

    @NonNull
    public final View authorArea;

    /**
     * The parameters are positional, and many neighbors share a type, such as the ImageViews from
     * avatar to likeIcon or the TextViews from commentCount on. Swapping two of them compiles and
     * silently puts each view in the other's field.
     */
    public ContentBaseBinding(Object component, View view, int localFieldCount,
            ConstraintLayout commentLayout,
            View favoriteLayout,
            ImageView avatar,
            ImageView commentAvatar,
            ImageView shareButton,
            ImageView favoriteButton,
            ImageView likeIcon,
            LinearLayout authorInfo,
            RecyclerView mediaList,
            TextView commentCount,
            TextView commentsTitle,
            TextView commentContent,
            TextView commentNickname,
            TextView followButton,
            com.zenmerex.ui.SpannableFoldTextView contentText,
            TextView likeCount,
            TextView commentLikeCount,
            TextView nickname,
            TextView createTime,
            View authorArea) {
        // localFieldCount goes straight to ViewDataBinding, which sizes its per-field observer
        // storage by it.
        super(component, view, localFieldCount);
        this.commentLayout = commentLayout;
        this.favoriteLayout = favoriteLayout;
        this.avatar = avatar;
        this.commentAvatar = commentAvatar;
        this.shareButton = shareButton;
        this.favoriteButton = favoriteButton;
        this.likeIcon = likeIcon;
        this.authorInfo = authorInfo;
        this.mediaList = mediaList;
        this.commentCount = commentCount;
        this.commentsTitle = commentsTitle;
        this.commentContent = commentContent;
        this.commentNickname = commentNickname;
        this.followButton = followButton;
        this.contentText = contentText;
        this.likeCount = likeCount;
        this.commentLikeCount = commentLikeCount;
        this.nickname = nickname;
        this.createTime = createTime;
        this.authorArea = authorArea;
    }
}

