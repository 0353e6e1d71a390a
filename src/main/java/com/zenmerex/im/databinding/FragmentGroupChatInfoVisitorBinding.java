/*
 * Resolves nine views of the group info screen once, in the constructor, and keeps them as final
 * fields so the owning fragment fills them and wires the join button itself. Every data-binding
 * hook is empty or returns false, so nothing is ever bound or refreshed automatically.
 */
package com.zenmerex.im.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.im.R;

/**
 * The views of layout/fragment_group_info_visitor, found by id; the layout binds no variables.
 */
public class FragmentGroupChatInfoVisitorBinding extends ViewDataBinding {
    @NonNull
    public final ImageView cover;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView groupId;

    @NonNull
    public final TextView createdAt;

    @NonNull
    public final TextView memberNum;

    @NonNull
    public final TextView description;

    @NonNull
    public final LinearLayout adminLayout;

    @NonNull
    public final TextView joinButton;

    public FragmentGroupChatInfoVisitorBinding(Object bindingComponent, View root) {
        // The 0 is the count of observable fields to watch. It matches onFieldChange, which never
        // reports a change.
        super(bindingComponent, root, 0);
        cover = root.findViewById(R.id.cover);
        avatar = root.findViewById(R.id.avatar);
        title = root.findViewById(R.id.title);
        groupId = root.findViewById(R.id.group_id);
        createdAt = root.findViewById(R.id.created_at);
        memberNum = root.findViewById(R.id.member_num);
        description = root.findViewById(R.id.description);
        adminLayout = root.findViewById(R.id.admin_layout);
        joinButton = root.findViewById(R.id.join_button);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false rejects every variable id, so a caller's setVariable never stores
        // anything here.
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
        // With nothing ever pending, executePendingBindings finds no work and executeBindings
        // stays a no-op.
        return false;
    }
}
