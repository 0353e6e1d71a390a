/*
 * Maps the tagged root views of the shared list cells to their binding classes. getLayoutId turns
 * a root's tag into a layout id, and getDataBinder accepts a view only when its own tag resolves
 * to the layoutId asked for, then picks the binding class by that id. Only single-root layouts are
 * served, and no binding variable names are given. Each layout appears twice, once in each of the
 * two lists, so adding or removing a layout means changing both.
 */
package androidx.databinding;

import android.view.View;

import app.handsome.R;

/**
 * The data-binding layouts of the app's shared list cells, whose module mapper is not in this
 * build: each has its root tagged "layout/NAME_0" and a binding class that holds its views.
 */
public class CellDataBinderMapper extends DataBinderMapper {

    /**
     * Returns null both for a layout not listed here and for a view whose tag names a different
     * layout than layoutId.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // A missing or non-String tag fails first. Otherwise an unknown tag resolves to 0, which
        // no generated R.layout id equals, so it is refused too. For example, a view tagged
        // layout/checkbox_0 and passed with R.layout.topic is refused.
        if (!(tag instanceof String) || getLayoutId((String) tag) != layoutId) return null;
        // The layout ids are distinct, so the order of these checks does not change the result;
        // each binding takes the view as its root.
        if (layoutId == R.layout.item_text_model) return new app.layout.binding.ItemBinding(component, view);
        // Two classes are both named TagListBinding; the package decides which layout each serves:
        // item_communitylist here and tag_list below.
        if (layoutId == R.layout.item_communitylist) return new app.core.feature.databinding.TagListBinding(component, view);
        if (layoutId == R.layout.tag_list) return new app.core.main.databinding.TagListBinding(component, view);
        if (layoutId == R.layout.list_item_image_label) return new app.core.main.databinding.ListItemImageLabelBinding(component, view);
        if (layoutId == R.layout.partial_main_view_blank) return new app.layout.binding.BlankBinding(component, view);
        if (layoutId == R.layout.partial_main_view_label) return new app.layout.binding.LabelBinding(component, view);
        if (layoutId == R.layout.partial_main_view_image_text) return new app.layout.binding.ImageTextBindingImpl(component, view);
        if (layoutId == R.layout.partial_header_item_single_text_view_alt) return new app.layout.binding.ConstraintTextBindingImpl(component, view);
        if (layoutId == R.layout.item_placeholder) return new app.layout.binding.PlaceholderBinding(component, view);
        if (layoutId == R.layout.item_comment) return new app.layout.binding.ItemCommentBinding(component, view);
        if (layoutId == R.layout.item_content_filter) return new app.layout.binding.ItemContentFilterBinding(component, view);
        if (layoutId == R.layout.item_content_type) return new app.layout.binding.ItemContentSectionBinding(component, view);
        // Binding class names do not always follow layout names, as with fans_item and
        // ImageTextPairBindingImpl, so find a layout's class by its line here rather than by its
        // name.
        if (layoutId == R.layout.fans_item) return new app.layout.binding.ImageTextPairBindingImpl(component, view);
        if (layoutId == R.layout.checkbox) return new app.layout.binding.CheckBoxBindingImpl(component, view);
        if (layoutId == R.layout.share_item) return new app.layout.binding.ShareItemBinding(component, view);
        if (layoutId == R.layout.title_item) return new app.layout.binding.TitleItemBinding(component, view);
        if (layoutId == R.layout.item_topic) return new app.layout.binding.ItemTopicBinding(component, view);
        if (layoutId == R.layout.item_upload_task) return new app.layout.binding.SeekBarControlBindingImpl(component, view);
        if (layoutId == R.layout.item_user_top_indicate) return new app.layout.binding.ItemUserTopIndicateBinding(component, view);
        if (layoutId == R.layout.item_home_picture) return new app.layout.binding.ItemHomePictureBinding(component, view);
        if (layoutId == R.layout.favorite_item) return new app.layout.binding.FavoriteItemBinding(component, view);
        if (layoutId == R.layout.item_home_recommend_tab2) return new app.layout.binding.RelativeTextBindingImpl(component, view);
        if (layoutId == R.layout.search_result) return new app.layout.binding.ItemSearchResultBinding(component, view);
        if (layoutId == R.layout.web_search) return new app.layout.binding.ItemSearchResultWebBinding(component, view);
        if (layoutId == R.layout.view_content_media_viewer) return new app.layout.binding.MediaViewerBindingImpl(component, view);
        // These two bindings live in a different package from the rest but are created the same
        // way.
        if (layoutId == R.layout.creator) return new com.zenmerex.handsome.databinding.CreatorBinding(component, view);
        if (layoutId == R.layout.topic) return new com.zenmerex.handsome.databinding.TopicBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A layout inflated with several roots is not served: any array other than exactly one
        // view returns null, and a single view goes through the tag check above.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Tags must match exactly, including the layout/ prefix and the _0 suffix;
        // layout/checkbox_1 or plain checkbox_0 gives 0.
        if ("layout/item_text_model_0".equals(tag)) return R.layout.item_text_model;
        if ("layout/item_communitylist_0".equals(tag)) return R.layout.item_communitylist;
        if ("layout/tag_list_0".equals(tag)) return R.layout.tag_list;
        if ("layout/list_item_image_label_0".equals(tag)) return R.layout.list_item_image_label;
        if ("layout/partial_main_view_blank_0".equals(tag)) return R.layout.partial_main_view_blank;
        if ("layout/partial_main_view_label_0".equals(tag)) return R.layout.partial_main_view_label;
        if ("layout/partial_main_view_image_text_0".equals(tag)) return R.layout.partial_main_view_image_text;
        if ("layout/partial_header_item_single_text_view_alt_0".equals(tag)) return R.layout.partial_header_item_single_text_view_alt;
        if ("layout/item_placeholder_0".equals(tag)) return R.layout.item_placeholder;
        if ("layout/item_comment_0".equals(tag)) return R.layout.item_comment;
        if ("layout/item_content_filter_0".equals(tag)) return R.layout.item_content_filter;
        if ("layout/item_content_type_0".equals(tag)) return R.layout.item_content_type;
        if ("layout/fans_item_0".equals(tag)) return R.layout.fans_item;
        if ("layout/checkbox_0".equals(tag)) return R.layout.checkbox;
        if ("layout/share_item_0".equals(tag)) return R.layout.share_item;
        if ("layout/title_item_0".equals(tag)) return R.layout.title_item;
        if ("layout/item_topic_0".equals(tag)) return R.layout.item_topic;
        if ("layout/item_upload_task_0".equals(tag)) return R.layout.item_upload_task;
        if ("layout/item_user_top_indicate_0".equals(tag)) return R.layout.item_user_top_indicate;
        if ("layout/item_home_picture_0".equals(tag)) return R.layout.item_home_picture;
        if ("layout/favorite_item_0".equals(tag)) return R.layout.favorite_item;
        if ("layout/item_home_recommend_tab2_0".equals(tag)) return R.layout.item_home_recommend_tab2;
        if ("layout/search_result_0".equals(tag)) return R.layout.search_result;
        if ("layout/web_search_0".equals(tag)) return R.layout.web_search;
        if ("layout/view_content_media_viewer_0".equals(tag)) return R.layout.view_content_media_viewer;
        if ("layout/creator_0".equals(tag)) return R.layout.creator;
        if ("layout/topic_0".equals(tag)) return R.layout.topic;
        // 0 stands for no layout; getDataBinder compares against this value and refuses the view.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // This mapper names no BR ids.
        return null;
    }
}
