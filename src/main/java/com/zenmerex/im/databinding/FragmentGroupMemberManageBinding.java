/*
 * Holds the search box and the paging list of the member-management screen as fields looked up
 * once in the constructor. The owning fragment drives both directly, because none of the binding
 * hooks do any work.
 */
package com.zenmerex.im.databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.im.R;
import com.zenmerex.ui.LoadMoreRecyclerView;

/**
 * The views of layout/fragment_group_member_manage, found by id; the layout binds no variables.
 */
public class FragmentGroupMemberManageBinding extends ViewDataBinding {
    @NonNull
    public final EditText memberSearch;

    @NonNull
    public final LoadMoreRecyclerView memberContainer;

    public FragmentGroupMemberManageBinding(Object bindingComponent, View root) {
        // The 0 means no observable fields are tracked, so onFieldChange is never fed a change.
        super(bindingComponent, root, 0);
        memberSearch = root.findViewById(R.id.member_search);
        memberContainer = root.findViewById(R.id.member_container);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Every variable id is refused, so data reaches the views only through their own setters.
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
