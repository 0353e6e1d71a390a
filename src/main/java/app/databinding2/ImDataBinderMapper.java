/*
 * Turns an inflated view into its binding object for seven layouts. getLayoutId maps the root's
 * string tag back to a layout id, which is checked against the layout the caller asked for. The
 * matching binding class is then built around the view. A view with no tag, a non-string tag, an
 * unknown tag or a tag for another layout gets null.
 */
package app.databinding2;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.im.R;

/**
 * The data-binding layouts of the messaging module: each has its root tagged "layout/NAME_0" and a
 * binding class that holds its views.
 */
public class ImDataBinderMapper extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Example: the tag "layout/im_singlechat_detail_0" with layoutId
        // R.layout.im_singlechat_detail passes and yields a SingleChatBindingBase; the same tag
        // with R.layout.im_layout_comment_item gives null.
        if (!(tag instanceof String) || getLayoutId((String) tag) != layoutId) return null;
        if (layoutId == R.layout.im_groupchat_detail) return new com.zenmerex.im.databinding.ImGroupchatDetailBinding(component, view);
        if (layoutId == R.layout.fragment_group_chat_manage) return new com.zenmerex.im.databinding.GroupChatManageBinding(component, view);
        if (layoutId == R.layout.fragment_group_info_joined) return new com.zenmerex.im.databinding.GroupInfoJoinedBinding(component, view);
        if (layoutId == R.layout.fragment_group_info_visitor) return new com.zenmerex.im.databinding.FragmentGroupChatInfoVisitorBinding(component, view);
        if (layoutId == R.layout.im_singlechat_detail) return new app.databinding.layout.SingleChatBindingBase(component, view);
        if (layoutId == R.layout.im_layout_comment_item) return new app.databinding.layout.CommentItemBindingBase(component, view);
        if (layoutId == R.layout.fragment_group_member_manage) return new com.zenmerex.im.databinding.FragmentGroupMemberManageBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only single-root layouts are handled; an array of several roots gets null.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    /**
     * Must list the same seven layouts as getDataBinder; a layout present in one but not the other
     * never gets a binding.
     */
    @Override
    public int getLayoutId(String tag) {
        if ("layout/im_groupchat_detail_0".equals(tag)) return R.layout.im_groupchat_detail;
        if ("layout/fragment_group_chat_manage_0".equals(tag)) return R.layout.fragment_group_chat_manage;
        if ("layout/fragment_group_info_joined_0".equals(tag)) return R.layout.fragment_group_info_joined;
        if ("layout/fragment_group_info_visitor_0".equals(tag)) return R.layout.fragment_group_info_visitor;
        if ("layout/im_singlechat_detail_0".equals(tag)) return R.layout.im_singlechat_detail;
        if ("layout/im_layout_comment_item_0".equals(tag)) return R.layout.im_layout_comment_item;
        if ("layout/fragment_group_member_manage_0".equals(tag)) return R.layout.fragment_group_member_manage;
        // 0 for any tag not listed.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // null for every id, since no variable names are mapped.
        return null;
    }
}
