/*
 * Resolves the twelve views of the joined-member group info screen once, in the constructor, as
 * final fields. The owning fragment sets the avatar, texts, announcement block, member row,
 * settings and exit button through them. All binding hooks are empty, so nothing updates on its
 * own and every refresh must come from that caller.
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
 * The views of layout/fragment_group_info_joined, found by id; the layout binds no variables.
 */
public class GroupInfoJoinedBinding extends ViewDataBinding {
    @NonNull
    public final ImageView avatar;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView groupIdText;

    @NonNull
    public final TextView description;

    @NonNull
    public final LinearLayout announcementLayout;

    @NonNull
    public final TextView announcementText;

    @NonNull
    public final LinearLayout announcementItemsLayout;

    @NonNull
    public final TextView memberCountText;

    @NonNull
    public final TextView memberMore;

    @NonNull
    public final LinearLayout memberLayout;

    @NonNull
    public final LinearLayout settingsLayout;

    @NonNull
    public final TextView exitButton;

    public GroupInfoJoinedBinding(Object bindingComponent, View root) {
        // The 0 is the number of observable fields this binding tracks; none are tracked, so
        // changes are never observed.
        super(bindingComponent, root, 0);
        avatar = root.findViewById(R.id.avatar);
        title = root.findViewById(R.id.title);
        groupIdText = root.findViewById(R.id.group_id_text);
        description = root.findViewById(R.id.description);
        // The announcement block is three views: a container that can be shown or hidden as one,
        // its text, and a layout that takes item rows.
        announcementLayout = root.findViewById(R.id.announcement_layout);
        announcementText = root.findViewById(R.id.announcement_text);
        announcementItemsLayout = root.findViewById(R.id.announcement_items_layout);
        memberCountText = root.findViewById(R.id.member_count_text);
        memberMore = root.findViewById(R.id.member_more);
        memberLayout = root.findViewById(R.id.member_layout);
        settingsLayout = root.findViewById(R.id.settings_layout);
        exitButton = root.findViewById(R.id.exit_button);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is ever observed, so no change can mark this binding dirty.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returning false tells callers that no variable id is known to this layout.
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
        // Always false, so executePendingBindings has nothing to run.
        return false;
    }
}
