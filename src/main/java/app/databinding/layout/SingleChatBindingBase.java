/*
 * Keeps the two avatars, the other user's name and the disturb trigger button of an
 * im_singlechat_detail view as fields. Each is found once by findViewById from the root when
 * ImDataBinderMapper builds the binding. No hook binds or observes anything.
 */
package app.databinding.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.im.R;

/**
 * The views of layout/im_singlechat_detail, found by id; the layout binds no variables.
 */
public class SingleChatBindingBase extends ViewDataBinding {
    @NonNull
    public final ImageView chatAvatar;

    @NonNull
    public final TextView otherUserName;

    @NonNull
    public final ImageView chatAvatar2;

    @NonNull
    public final ImageView disturbTriggerButton;

    public SingleChatBindingBase(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // chat_avatar and chat_avatar_2 are separate views; each field holds its own lookup, which
        // is null if the id is absent.
        chatAvatar = root.findViewById(R.id.chat_avatar);
        otherUserName = root.findViewById(R.id.other_user_name);
        chatAvatar2 = root.findViewById(R.id.chat_avatar_2);
        disturbTriggerButton = root.findViewById(R.id.disturb_trigger_button);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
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
