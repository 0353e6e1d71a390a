/*
 * Maps twelve layout resources to the binding classes that wrap their inflated views, for the data
 * binding library. getDataBinder turns a layout id into a small local index through
 * INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the expected "layout/<name>_0"
 * string and builds the matching binding. getLayoutId goes the other way, from such a tag string
 * back to the layout id through LayoutIdMap. Both tables are static and filled once when the class
 * loads, so their twelve entries must stay in step. Further mappers are returned by
 * collectDependencies.
 */
package app.dynamic.binding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

import app.dynamic.binding.layout.CommentDetailBinding;
import app.dynamic.binding.layout.CommentMediaBinding;
import app.dynamic.binding.layout.CardItemBinding;
import app.dynamic.binding.layout.DynamicGraphicLayoutBinding;
import app.dynamic.binding.layout.DynamicPkBinding;
import app.dynamic.binding.layout.DynamicScoreBinding;
import app.dynamic.binding.layout.ImageTextBinding;
import app.dynamic.binding.layout.ImageTextHBinding;
import app.dynamic.binding.layout.MediaFlagBinding;
import app.dynamic.binding.layout.TextTripleBinding;
import app.dynamic.binding.layout.UserCardBinding;
import app.dynamic.binding.layout.VideoIndicateBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainDataBinderMapper extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for an absent key. getDataBinder
   * reads 0 as "not one of these layouts", so no layout may be given index 0.
   */
  private static final int LAYOUT_ITEMDYNAMICGRAPHICLAYOUT = 1;

  private static final int LAYOUT_ITEMDYNAMICPK = 2;

  private static final int LAYOUT_ITEMDYNAMICSCORE = 3;

  private static final int LAYOUT_ITEMIMAGETEXTHLAYOUT = 4;

  private static final int LAYOUT_ITEMIMAGETEXTSQUARELAYOUT = 5;

  private static final int LAYOUT_ITEMIMAGETEXTVLAYOUT = 6;

  private static final int LAYOUT_ITEMSCOREMEDIA = 7;

  private static final int LAYOUT_ITEMSTARDYNAMICEMPTY = 8;

  private static final int LAYOUT_ITEMSTARDYNAMICNOTMORE = 9;

  private static final int LAYOUT_ITEMSTARSEARCHRESULT = 10;

  private static final int LAYOUT_ITEMSTARUSER = 11;

  private static final int LAYOUT_LAYOUTCOMMENTITEM = 12;

  /**
   * Keyed by R.layout id and valued by the local index above, sized for its twelve entries.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    // A layout added here with a new index also needs a case in getDataBinder. Without one the
    // switch matches nothing and the method returns null. It also needs a tag in LayoutIdMap, or
    // getLayoutId returns 0 for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_dynamic_graphic_layout, LAYOUT_ITEMDYNAMICGRAPHICLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_dynamic_pk, LAYOUT_ITEMDYNAMICPK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_dynamic_score, LAYOUT_ITEMDYNAMICSCORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_image_text_h_layout, LAYOUT_ITEMIMAGETEXTHLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_image_text_square_layout, LAYOUT_ITEMIMAGETEXTSQUARELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_image_text_v_layout, LAYOUT_ITEMIMAGETEXTVLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_score_media, LAYOUT_ITEMSCOREMEDIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_star_dynamic_empty, LAYOUT_ITEMSTARDYNAMICEMPTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_star_dynamic_not_more, LAYOUT_ITEMSTARDYNAMICNOTMORE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_star_search_result, LAYOUT_ITEMSTARSEARCHRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_star_user, LAYOUT_ITEMSTARUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_comment_item, LAYOUT_LAYOUTCOMMENTITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.item_dynamic_pk gives 2, which selects LAYOUT_ITEMDYNAMICPK below. An id
    // that is not in the table gives 0, and the method returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only for known layouts. An untagged root of a known layout throws
      // RuntimeException instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws IllegalArgumentException that names the
      // received tag. So "layout/item_dynamic_score_0" arriving with the item_dynamic_pk id is
      // rejected. Each case builds the class shown in its branch; for example,
      // item_image_text_square_layout builds CardItemBinding.
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMDYNAMICGRAPHICLAYOUT: {
          if ("layout/item_dynamic_graphic_layout_0".equals(tag)) {
            return new DynamicGraphicLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dynamic_graphic_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDYNAMICPK: {
          if ("layout/item_dynamic_pk_0".equals(tag)) {
            return new DynamicPkBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dynamic_pk is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDYNAMICSCORE: {
          if ("layout/item_dynamic_score_0".equals(tag)) {
            return new DynamicScoreBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_dynamic_score is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIMAGETEXTHLAYOUT: {
          if ("layout/item_image_text_h_layout_0".equals(tag)) {
            return new ImageTextHBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_image_text_h_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIMAGETEXTSQUARELAYOUT: {
          if ("layout/item_image_text_square_layout_0".equals(tag)) {
            return new CardItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_image_text_square_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMIMAGETEXTVLAYOUT: {
          if ("layout/item_image_text_v_layout_0".equals(tag)) {
            return new MediaFlagBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_image_text_v_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSCOREMEDIA: {
          if ("layout/item_score_media_0".equals(tag)) {
            return new VideoIndicateBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_score_media is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSTARDYNAMICEMPTY: {
          if ("layout/item_star_dynamic_empty_0".equals(tag)) {
            return new ImageTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_star_dynamic_empty is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSTARDYNAMICNOTMORE: {
          if ("layout/item_star_dynamic_not_more_0".equals(tag)) {
            return new TextTripleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_star_dynamic_not_more is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSTARSEARCHRESULT: {
          if ("layout/item_star_search_result_0".equals(tag)) {
            return new UserCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_star_search_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSTARUSER: {
          if ("layout/item_star_user_0".equals(tag)) {
            return new CommentMediaBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_star_user is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCOMMENTITEM: {
          if ("layout/layout_comment_item_0".equals(tag)) {
            return new CommentDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_comment_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null tag returns 0 before the lookup. An unknown tag has no entry, so tmpVal is null and 0
    // is returned rather than unboxing null.
    Integer tmpVal = LayoutIdMap.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, since that read would otherwise
    // throw.
    if(views == null || views.length == 0) {
      return null;
    }
    // For a known layout the first view must carry a tag, or RuntimeException is thrown. No case
    // builds a binding here, so every call that passes that check returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Builds a new list of five mappers from other packages on each call; the capacity of 5 matches
   * the adds. The data binding library consults these alongside this mapper, so a layout missing
   * from this class's tables can still be resolved.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new binding.mapper.BindingMapper());
    result.add(new com.luck.picture.lib.DataBinderMapperImpl());
    result.add(new app.account.binding.AccountBinderMapper());
    result.add(new app.cache.CooperateDataBinderMapper());
    return result;
  }

  /**
   * Only BR id 0 has a name, "_all". Any other id is absent from the SparseArray and yields null.
   */
  @Override
  public String convertBrIdToString(int id) {
    return BrIdMap.brNames.get(id);
  }

  public static class BrIdMap {
    public static final SparseArray<String> brNames = new SparseArray<String>(1);

    static {
      brNames.put(0, "_all");
    }

  }
  /**
   * Tag-to-layout table used by getLayoutId. Its keys are the same strings getDataBinder compares
   * tags against, so a key changed here must also change in the matching case.
   */
  public static class LayoutIdMap {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      sKeys.put("layout/item_dynamic_graphic_layout_0", R.layout.item_dynamic_graphic_layout);
      sKeys.put("layout/item_dynamic_pk_0", R.layout.item_dynamic_pk);
      sKeys.put("layout/item_dynamic_score_0", R.layout.item_dynamic_score);
      sKeys.put("layout/item_image_text_h_layout_0", R.layout.item_image_text_h_layout);
      sKeys.put("layout/item_image_text_square_layout_0", R.layout.item_image_text_square_layout);
      sKeys.put("layout/item_image_text_v_layout_0", R.layout.item_image_text_v_layout);
      sKeys.put("layout/item_score_media_0", R.layout.item_score_media);
      sKeys.put("layout/item_star_dynamic_empty_0", R.layout.item_star_dynamic_empty);
      sKeys.put("layout/item_star_dynamic_not_more_0", R.layout.item_star_dynamic_not_more);
      sKeys.put("layout/item_star_search_result_0", R.layout.item_star_search_result);
      sKeys.put("layout/item_star_user_0", R.layout.item_star_user);
      sKeys.put("layout/layout_comment_item_0", R.layout.layout_comment_item);
    }
  }
}
