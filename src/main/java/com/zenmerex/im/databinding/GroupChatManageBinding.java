/*
 * Gives the group-manage screen its two containers as fields found once in the constructor.
 * Callers add their rows into them by hand, since the binding hooks bind nothing and never report
 * pending work.
 */
package com.zenmerex.im.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.im.R;

/**
 * The views of layout/fragment_group_chat_manage, found by id; the layout binds no variables.
 */
public class GroupChatManageBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LinearLayout settingContainer;

    public GroupChatManageBinding(Object bindingComponent, View root) {
        // The 0 declares no observable fields, so no change listener is ever registered.
        super(bindingComponent, root, 0);
        container = root.findViewById(R.id.container);
        settingContainer = root.findViewById(R.id.setting_container);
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
