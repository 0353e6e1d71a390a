/*
 * Maps this module's layout resource ids and root-view tags to binding objects for the androidx
 * data binding library. getDataBinder turns a resource id into a small local index through
 * INTERNAL_LAYOUT_ID_LOOKUP, switches on that index, and checks the root view's tag before
 * building the binding class tied to that layout. getLayoutId goes the other way, turning a tag
 * string into a resource id through InnerLayoutIdLookup, and convertBrIdToString reads
 * InnerBrLookup. collectDependencies returns seven further mappers. All tables are static and
 * filled once, in static initializers, when the classes load.
 */
package app.databinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import binding.mapper.BindingMapper;
import app.account.binding.AccountBinderMapper;
import app.cache.CooperateDataBinderMapper;
import app.layout.binding.CollapsingToolbarBindingImpl;
import app.layout.binding.ConstraintTextBindingImpl;
import app.layout.binding.ImageTextBindingImpl;
import app.layout.binding.ItemAttentionDymamicEmptyBinding;
import app.layout.binding.ItemAttentionFeedTitleBinding;
import app.layout.binding.ItemAttentionUserBinding;
import app.layout.binding.ItemColdStartContent2Binding;
import app.layout.binding.ItemColdStartContent3Binding;
import app.layout.binding.ItemColdStartSectionBinding;
import app.layout.binding.ItemCommentBinding;
import app.layout.binding.ItemContentFilterBinding;
import app.layout.binding.ItemContentSectionBinding;
import app.layout.binding.ItemFavoriteListStyleEditBinding;
import app.layout.binding.ItemHomePictureBinding;
import app.layout.binding.ItemJustLookSelfPublishBinding;
import app.layout.binding.ItemLandscapeFavoritesBinding;
import app.layout.binding.ItemMeteorListLayoutBinding;
import app.layout.binding.ItemSearchAllSpaceBinding;
import app.layout.binding.ItemSearchHistoryBinding;
import app.layout.binding.ItemSearchHistoryClearBinding;
import app.layout.binding.ItemSearchResultBinding;
import app.layout.binding.ItemSearchResultLookMoreBinding;
import app.layout.binding.ItemSearchResultTopicBinding;
import app.layout.binding.ItemSearchResultVideoBinding;
import app.layout.binding.ItemSearchResultWebBinding;
import app.layout.binding.ItemUserFansBinding;
import app.layout.binding.ItemUserTopIndicateBinding;
import app.layout.binding.LayoutTopicListItemBinding;
import app.layout.binding.MediaViewerBindingImpl;
import app.layout.binding.RelativeTextBindingImpl;
import app.layout.binding.SeekBarControlBindingImpl;
import app.databinding2.ImDataBinderMapper;
import app.dynamic.binding.MainDataBinderMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state, so every instance gives the same answers. Adding a layout means a new
 * constant, a put in each of the two lookup tables and a new switch case. The names must match in
 * all four places, or a lookup misses and the method returns null or 0 instead of a binding.
 */
public class AppDataBinderMapper extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for an absent key, and
   * getDataBinder reads 0 as "not one of this module's layouts".
   */
  private static final int LAYOUT_CREATEFACTORIESFRAGMENT = 1;

  private static final int LAYOUT_FRAGMENTHOMEDYNAMICFEED = 2;

  private static final int LAYOUT_ITEMATTENTIONDYMAMICEMPTY = 3;

  private static final int LAYOUT_ITEMATTENTIONFEEDTITLE = 4;

  private static final int LAYOUT_ITEMATTENTIONUSER = 5;

  private static final int LAYOUT_ITEMCOLDSTARTCONTENT2 = 6;

  private static final int LAYOUT_ITEMCOLDSTARTCONTENT3 = 7;

  private static final int LAYOUT_ITEMCOLDSTARTSECTION = 8;

  private static final int LAYOUT_ITEMCOMMENT = 9;

  private static final int LAYOUT_ITEMCONTENTFILTER = 10;

  private static final int LAYOUT_ITEMCONTENTSECTION = 11;

  private static final int LAYOUT_ITEMFAVORITELISTSTYLEEDIT = 12;

  private static final int LAYOUT_ITEMHOMEPICTURE = 13;

  private static final int LAYOUT_ITEMHOMERECOMMENDTAB2 = 14;

  private static final int LAYOUT_ITEMHOMEVIDEOFULL = 15;

  private static final int LAYOUT_ITEMJUSTLOOKSELFPUBLISH = 16;

  private static final int LAYOUT_ITEMLANDSCAPEFAVORITES = 17;

  private static final int LAYOUT_ITEMMETEORLISTLAYOUT = 18;

  private static final int LAYOUT_ITEMSEARCHALLSPACE = 19;

  private static final int LAYOUT_ITEMSEARCHHISTORY = 20;

  private static final int LAYOUT_ITEMSEARCHHISTORYCLEAR = 21;

  private static final int LAYOUT_ITEMSEARCHRESULT = 22;

  private static final int LAYOUT_ITEMSEARCHRESULTLOOKMORE = 23;

  private static final int LAYOUT_ITEMSEARCHRESULTTOPIC = 24;

  private static final int LAYOUT_ITEMSEARCHRESULTVIDEO = 25;

  private static final int LAYOUT_ITEMSEARCHRESULTWEB = 26;

  private static final int LAYOUT_ITEMSEARCHSECTION = 27;

  private static final int LAYOUT_ITEMUPLOADTASK = 28;

  private static final int LAYOUT_ITEMUSERFANS = 29;

  private static final int LAYOUT_ITEMUSERTOPINDICATE = 30;

  /**
   * 31 is both the highest index and the number of layouts, which is why both lookup tables are
   * sized 31; the next layout added would take 32.
   */
  private static final int LAYOUT_LAYOUTTOPICLISTITEM = 31;

  // Maps layout resource ids to the local index switched on in getDataBinder.
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(31);

  static {
    // Each put links one R.layout id to its local index. The keys are resource ids, so the order
    // of these puts has no effect on lookups.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.create_factories_fragment, LAYOUT_CREATEFACTORIESFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_dynamic_feed, LAYOUT_FRAGMENTHOMEDYNAMICFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_attention_dymamic_empty, LAYOUT_ITEMATTENTIONDYMAMICEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_attention_feed_title, LAYOUT_ITEMATTENTIONFEEDTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_attention_user, LAYOUT_ITEMATTENTIONUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_cold_start_content2, LAYOUT_ITEMCOLDSTARTCONTENT2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_cold_start_content3, LAYOUT_ITEMCOLDSTARTCONTENT3);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_cold_start_section, LAYOUT_ITEMCOLDSTARTSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_comment, LAYOUT_ITEMCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_content_filter, LAYOUT_ITEMCONTENTFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_content_section, LAYOUT_ITEMCONTENTSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_favorite_list_style_edit, LAYOUT_ITEMFAVORITELISTSTYLEEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_picture, LAYOUT_ITEMHOMEPICTURE);
    // Index 14 is bound by RelativeTextBindingImpl, not by a class named after
    // item_home_recommend_tab2, so search the switch rather than the class names to find a
    // layout's binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_recommend_tab2, LAYOUT_ITEMHOMERECOMMENDTAB2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_home_video_full, LAYOUT_ITEMHOMEVIDEOFULL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_just_look_self_publish, LAYOUT_ITEMJUSTLOOKSELFPUBLISH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_landscape_favorites, LAYOUT_ITEMLANDSCAPEFAVORITES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_meteor_list_layout, LAYOUT_ITEMMETEORLISTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_all_space, LAYOUT_ITEMSEARCHALLSPACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_history, LAYOUT_ITEMSEARCHHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_history_clear, LAYOUT_ITEMSEARCHHISTORYCLEAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_result, LAYOUT_ITEMSEARCHRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_result_look_more, LAYOUT_ITEMSEARCHRESULTLOOKMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_result_topic, LAYOUT_ITEMSEARCHRESULTTOPIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_result_video, LAYOUT_ITEMSEARCHRESULTVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_result_web, LAYOUT_ITEMSEARCHRESULTWEB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_search_section, LAYOUT_ITEMSEARCHSECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_upload_task, LAYOUT_ITEMUPLOADTASK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_user_fans, LAYOUT_ITEMUSERFANS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_user_top_indicate, LAYOUT_ITEMUSERTOPINDICATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_topic_list_item, LAYOUT_LAYOUTTOPICLISTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: for R.layout.item_comment this yields 9. A layout id from another module is absent
    // from the table, yields 0, and the method falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive indices are handled here. With 0, even the tag check is skipped, so a view
    // from a foreign layout never throws in this method.
    if(localizedLayoutId > 0) {
      // The root view's tag is the only proof that the view was inflated from the expected layout,
      // so the tag is read before the switch.
      final Object tag = view.getTag();
      // A null tag fails fast with a RuntimeException rather than returning null, because the
      // layout id claimed this view but the view cannot be verified.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts exactly one tag, layout/<name>_0, compared with equals. A non-String
      // tag, another layout's tag, or one with a different suffix such as _1 reaches that case's
      // IllegalArgumentException, which quotes the received tag.
      switch(localizedLayoutId) {
        // create_factories_fragment is bound by ImageTextBindingImpl. Six cases use such Impl
        // classes whose names do not follow the layout name: this one plus the
        // fragment_home_dynamic_feed, item_home_recommend_tab2, item_home_video_full,
        // item_search_section and item_upload_task cases.
        case  LAYOUT_CREATEFACTORIESFRAGMENT: {
          if("layout/create_factories_fragment_0".equals(tag)) {
            return new ImageTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for create_factories_fragment is invalid. Received: " + tag);
        }
        // fragment_home_dynamic_feed maps to CollapsingToolbarBindingImpl; the tag still has to
        // carry the layout's own name, not the binding's.
        case  LAYOUT_FRAGMENTHOMEDYNAMICFEED: {
          if("layout/fragment_home_dynamic_feed_0".equals(tag)) {
            return new CollapsingToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_dynamic_feed is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMATTENTIONDYMAMICEMPTY: {
          if("layout/item_attention_dymamic_empty_0".equals(tag)) {
            return new ItemAttentionDymamicEmptyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_attention_dymamic_empty is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMATTENTIONFEEDTITLE: {
          if("layout/item_attention_feed_title_0".equals(tag)) {
            return new ItemAttentionFeedTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_attention_feed_title is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMATTENTIONUSER: {
          if("layout/item_attention_user_0".equals(tag)) {
            return new ItemAttentionUserBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_attention_user is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOLDSTARTCONTENT2: {
          if("layout/item_cold_start_content2_0".equals(tag)) {
            return new ItemColdStartContent2Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cold_start_content2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOLDSTARTCONTENT3: {
          if("layout/item_cold_start_content3_0".equals(tag)) {
            return new ItemColdStartContent3Binding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cold_start_content3 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCOLDSTARTSECTION: {
          if("layout/item_cold_start_section_0".equals(tag)) {
            return new ItemColdStartSectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_cold_start_section is invalid. Received: " + tag);
        }
        // Traced example: layoutId R.layout.item_comment gives index 9, which lands here. A tag of
        // layout/item_comment_0 returns a new ItemCommentBinding, and a tag of
        // layout/item_comments_0 throws.
        case  LAYOUT_ITEMCOMMENT: {
          if("layout/item_comment_0".equals(tag)) {
            return new ItemCommentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_comment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCONTENTFILTER: {
          if("layout/item_content_filter_0".equals(tag)) {
            return new ItemContentFilterBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_content_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCONTENTSECTION: {
          if("layout/item_content_section_0".equals(tag)) {
            return new ItemContentSectionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_content_section is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFAVORITELISTSTYLEEDIT: {
          if("layout/item_favorite_list_style_edit_0".equals(tag)) {
            return new ItemFavoriteListStyleEditBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_favorite_list_style_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHOMEPICTURE: {
          if("layout/item_home_picture_0".equals(tag)) {
            return new ItemHomePictureBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_picture is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHOMERECOMMENDTAB2: {
          if("layout/item_home_recommend_tab2_0".equals(tag)) {
            return new RelativeTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_recommend_tab2 is invalid. Received: " + tag);
        }
        // item_home_video_full is bound by MediaViewerBindingImpl; a view carrying any other tag
        // is rejected even if its layout looks alike.
        case  LAYOUT_ITEMHOMEVIDEOFULL: {
          if("layout/item_home_video_full_0".equals(tag)) {
            return new MediaViewerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_home_video_full is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMJUSTLOOKSELFPUBLISH: {
          if("layout/item_just_look_self_publish_0".equals(tag)) {
            return new ItemJustLookSelfPublishBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_just_look_self_publish is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLANDSCAPEFAVORITES: {
          if("layout/item_landscape_favorites_0".equals(tag)) {
            return new ItemLandscapeFavoritesBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_landscape_favorites is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMETEORLISTLAYOUT: {
          if("layout/item_meteor_list_layout_0".equals(tag)) {
            return new ItemMeteorListLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_meteor_list_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHALLSPACE: {
          if("layout/item_search_all_space_0".equals(tag)) {
            return new ItemSearchAllSpaceBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_all_space is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHHISTORY: {
          if("layout/item_search_history_0".equals(tag)) {
            return new ItemSearchHistoryBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_history is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHHISTORYCLEAR: {
          if("layout/item_search_history_clear_0".equals(tag)) {
            return new ItemSearchHistoryClearBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_history_clear is invalid. Received: " + tag);
        }
        // item_search_result and the four item_search_result_* cases each require their own full
        // tag. A prefix match is not enough, so a view tagged layout/item_search_result_0 but
        // passed with R.layout.item_search_result_web lands in case 26 and throws.
        case  LAYOUT_ITEMSEARCHRESULT: {
          if("layout/item_search_result_0".equals(tag)) {
            return new ItemSearchResultBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHRESULTLOOKMORE: {
          if("layout/item_search_result_look_more_0".equals(tag)) {
            return new ItemSearchResultLookMoreBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_result_look_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHRESULTTOPIC: {
          if("layout/item_search_result_topic_0".equals(tag)) {
            return new ItemSearchResultTopicBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_result_topic is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHRESULTVIDEO: {
          if("layout/item_search_result_video_0".equals(tag)) {
            return new ItemSearchResultVideoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_result_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSEARCHRESULTWEB: {
          if("layout/item_search_result_web_0".equals(tag)) {
            return new ItemSearchResultWebBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_result_web is invalid. Received: " + tag);
        }
        // item_search_section is bound by ConstraintTextBindingImpl.
        case  LAYOUT_ITEMSEARCHSECTION: {
          if("layout/item_search_section_0".equals(tag)) {
            return new ConstraintTextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_search_section is invalid. Received: " + tag);
        }
        // item_upload_task is bound by SeekBarControlBindingImpl.
        case  LAYOUT_ITEMUPLOADTASK: {
          if("layout/item_upload_task_0".equals(tag)) {
            return new SeekBarControlBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_upload_task is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUSERFANS: {
          if("layout/item_user_fans_0".equals(tag)) {
            return new ItemUserFansBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_user_fans is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMUSERTOPINDICATE: {
          if("layout/item_user_top_indicate_0".equals(tag)) {
            return new ItemUserTopIndicateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_user_top_indicate is invalid. Received: " + tag);
        }
        // Last case, index 31. Every case either returns a binding or throws, so control never
        // leaves the switch by falling through.
        case  LAYOUT_LAYOUTTOPICLISTITEM: {
          if("layout/layout_topic_list_item_0".equals(tag)) {
            return new LayoutTopicListItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_topic_list_item is invalid. Received: " + tag);
        }
      }
    }
    // With the table as filled above, this is reached only when the index is 0, meaning the layout
    // id is not one of the 31 listed here.
    return null;
  }

  // No merged layouts in this module: only the first view's tag is validated.
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as the single-view method: 0 means the layout belongs to some other mapper,
    // and no view is inspected.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose first view has no tag still throws, the same precondition the
      // single-view method enforces.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so this overload returns null for all layouts,
    // known or not.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0 instead of throwing, the same result as an unknown tag, so callers only
    // need to test for 0.
    if (tag == null) {
      return 0;
    }
    // Example: layout/item_user_fans_0 gives R.layout.item_user_fans, while
    // layout/item_user_fans_1 or a bare item_user_fans is absent and yields 0. The Integer is
    // unboxed only after the null check, which keeps a miss from throwing NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so id 0 yields _all and every other id
    // yields null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 7 matches the seven mappers added below. A new list with new mapper instances is
    // built on every call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    // This DataBinderMapperImpl is the one imported from
    // androidx.databinding.library.baseAdapters.
    result.add(new DataBinderMapperImpl());
    result.add(new BindingMapper());
    // Written with its full name because the simple name DataBinderMapperImpl is already taken by
    // the androidx import above; the two classes must not be confused when editing this list.
    result.add(new com.luck.picture.lib.DataBinderMapperImpl());
    result.add(new AccountBinderMapper());
    result.add(new MainDataBinderMapper());
    result.add(new ImDataBinderMapper());
    result.add(new CooperateDataBinderMapper());
    return result;
  }

  /**
   * Backs convertBrIdToString. It is sized for one entry because only id 0 is registered.
   */
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Backs getLayoutId and is the inverse of INTERNAL_LAYOUT_ID_LOOKUP joined with the switch's tag
   * strings. Each key here must equal, character for character, the tag its matching switch case
   * accepts, or getLayoutId and getDataBinder disagree about the same view.
   */
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(31);

    static {
      // Keys are full tag strings, with the layout/ prefix and the _0 suffix, exactly the strings
      // getDataBinder compares against view tags.
      sKeys.put("layout/create_factories_fragment_0", R.layout.create_factories_fragment);
      sKeys.put("layout/fragment_home_dynamic_feed_0", R.layout.fragment_home_dynamic_feed);
      sKeys.put("layout/item_attention_dymamic_empty_0", R.layout.item_attention_dymamic_empty);
      sKeys.put("layout/item_attention_feed_title_0", R.layout.item_attention_feed_title);
      sKeys.put("layout/item_attention_user_0", R.layout.item_attention_user);
      sKeys.put("layout/item_cold_start_content2_0", R.layout.item_cold_start_content2);
      sKeys.put("layout/item_cold_start_content3_0", R.layout.item_cold_start_content3);
      sKeys.put("layout/item_cold_start_section_0", R.layout.item_cold_start_section);
      sKeys.put("layout/item_comment_0", R.layout.item_comment);
      sKeys.put("layout/item_content_filter_0", R.layout.item_content_filter);
      sKeys.put("layout/item_content_section_0", R.layout.item_content_section);
      sKeys.put("layout/item_favorite_list_style_edit_0", R.layout.item_favorite_list_style_edit);
      sKeys.put("layout/item_home_picture_0", R.layout.item_home_picture);
      sKeys.put("layout/item_home_recommend_tab2_0", R.layout.item_home_recommend_tab2);
      sKeys.put("layout/item_home_video_full_0", R.layout.item_home_video_full);
      sKeys.put("layout/item_just_look_self_publish_0", R.layout.item_just_look_self_publish);
      sKeys.put("layout/item_landscape_favorites_0", R.layout.item_landscape_favorites);
      sKeys.put("layout/item_meteor_list_layout_0", R.layout.item_meteor_list_layout);
      sKeys.put("layout/item_search_all_space_0", R.layout.item_search_all_space);
      sKeys.put("layout/item_search_history_0", R.layout.item_search_history);
      sKeys.put("layout/item_search_history_clear_0", R.layout.item_search_history_clear);
      sKeys.put("layout/item_search_result_0", R.layout.item_search_result);
      sKeys.put("layout/item_search_result_look_more_0", R.layout.item_search_result_look_more);
      sKeys.put("layout/item_search_result_topic_0", R.layout.item_search_result_topic);
      sKeys.put("layout/item_search_result_video_0", R.layout.item_search_result_video);
      sKeys.put("layout/item_search_result_web_0", R.layout.item_search_result_web);
      sKeys.put("layout/item_search_section_0", R.layout.item_search_section);
      sKeys.put("layout/item_upload_task_0", R.layout.item_upload_task);
      sKeys.put("layout/item_user_fans_0", R.layout.item_user_fans);
      sKeys.put("layout/item_user_top_indicate_0", R.layout.item_user_top_indicate);
      // Last entry, giving 31 keys, which matches the initial capacity and the 31 puts in
      // INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/layout_topic_list_item_0", R.layout.layout_topic_list_item);
    }
  }
}
