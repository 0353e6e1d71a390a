/*
 * Finds the ten views of a comment row with findViewById, straight from the root, and keeps them
 * as fields, with no slot array or id table. ImDataBinderMapper builds it when a view's layout tag
 * matches its layout. Every data-binding hook is a no-op because nothing is observed.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.im.R;

/**
 * The views of layout/im_layout_comment_item, found by id; the layout binds no variables.
 */
public class CommentItemBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView userIcon;

    @NonNull
    public final TextView userNickname;

    @NonNull
    public final TextView userInfo;

    @NonNull
    public final TextView userTime;

    @NonNull
    public final TextView commentContent;

    @NonNull
    public final LinearLayout replyContainer;

    @NonNull
    public final TextView itemContent;

    @NonNull
    public final ImageView commentIcon;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final TextView commentReply;

    public CommentItemBindingBase(Object bindingComponent, View root) {
        // 0 observed fields, which is why onFieldChange can always answer false.
        super(bindingComponent, root, 0);
        // Each lookup searches the root and its descendants; an id the layout lacks leaves its
        // field null. The root's layout tag is left as it was.
        userIcon = root.findViewById(R.id.user_icon);
        userNickname = root.findViewById(R.id.user_nickname);
        userInfo = root.findViewById(R.id.user_info);
        userTime = root.findViewById(R.id.user_time);
        commentContent = root.findViewById(R.id.comment_content);
        replyContainer = root.findViewById(R.id.reply_container);
        itemContent = root.findViewById(R.id.item_content);
        commentIcon = root.findViewById(R.id.comment_icon);
        likeIcon = root.findViewById(R.id.like_icon);
        commentReply = root.findViewById(R.id.comment_reply);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // false tells callers that no variable id is accepted.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
