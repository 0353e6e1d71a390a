/*
 * Keeps the group-chat detail screen's views as final fields, resolved once in the constructor.
 * These are the name, owner and member rows with their texts, the avatar row, the do-not-disturb
 * icon, the report, invite and quit actions, and six member avatar slots. The caller fills and
 * wires every view itself, because each binding hook here is a no-op.
 */
package com.zenmerex.im.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.im.R;

/**
 * The views of layout/im_groupchat_detail, found by id; the layout binds no variables.
 */
public class ImGroupchatDetailBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvGroupName;

    @NonNull
    public final TextView tvGroupOwner;

    @NonNull
    public final TextView tvMemberCount;

    @NonNull
    public final ImageView ivDisturb;

    @NonNull
    public final RelativeLayout rlGroupName;

    @NonNull
    public final RelativeLayout rlGroupOwner;

    @NonNull
    public final RelativeLayout rlGroupMembers;

    @NonNull
    public final TextView tvReport;

    @NonNull
    public final TextView tvInvite;

    @NonNull
    public final ImageView ivGroupAvatar;

    @NonNull
    public final RelativeLayout rlGroupAvatar;

    @NonNull
    public final TextView tvQuit;

    @NonNull
    public final ImageView ivMember1;

    @NonNull
    public final ImageView ivMember2;

    @NonNull
    public final ImageView ivMember3;

    @NonNull
    public final ImageView ivMember4;

    @NonNull
    public final ImageView ivMember5;

    @NonNull
    public final ImageView ivMember6;

    public ImGroupchatDetailBinding(Object bindingComponent, View root) {
        // The 0 declares that no observable fields are watched, so onFieldChange never runs for a
        // real change.
        super(bindingComponent, root, 0);
        tvGroupName = root.findViewById(R.id.tv_group_name);
        tvGroupOwner = root.findViewById(R.id.tv_group_owner);
        tvMemberCount = root.findViewById(R.id.tv_member_count);
        ivDisturb = root.findViewById(R.id.iv_disturb);
        rlGroupName = root.findViewById(R.id.rl_group_name);
        rlGroupOwner = root.findViewById(R.id.rl_group_owner);
        rlGroupMembers = root.findViewById(R.id.rl_group_members);
        tvReport = root.findViewById(R.id.tv_report);
        tvInvite = root.findViewById(R.id.tv_invite);
        ivGroupAvatar = root.findViewById(R.id.iv_group_avatar);
        rlGroupAvatar = root.findViewById(R.id.rl_group_avatar);
        tvQuit = root.findViewById(R.id.tv_quit);
        // The member avatars are six separate fields, not a list, so a caller fills them one by
        // one and at most six can be shown.
        ivMember1 = root.findViewById(R.id.iv_member_1);
        ivMember2 = root.findViewById(R.id.iv_member_2);
        ivMember3 = root.findViewById(R.id.iv_member_3);
        ivMember4 = root.findViewById(R.id.iv_member_4);
        ivMember5 = root.findViewById(R.id.iv_member_5);
        ivMember6 = root.findViewById(R.id.iv_member_6);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so nothing is ever reported as changed.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Every variable id is refused; the layout declares none.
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
        // Never pending, so executePendingBindings returns without calling executeBindings.
        return false;
    }
}
