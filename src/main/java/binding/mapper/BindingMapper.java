/*
 * Resolves data-binding classes for six layouts of this module and lists three more mappers as
 * dependencies. layoutIds turns an R.layout id into a local constant from 1 to 6. getDataBinder
 * then checks that the root view's tag matches the expected "layout/<name>_0" string before it
 * builds the binding class tied to that constant. InnerLayoutIdLookup holds the reverse map from
 * tag string to layout id for getLayoutId, and InnerBrLookup maps binding id 0 to "_all".
 */
package binding.mapper;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.collection.R;

import collection.databinding.CollectionCardItemBinding;
import collection.databinding.ContentCoverBinding;
import collection.databinding.CreateSortBinding;
import collection.databinding.ExamineAddBinding;
import collection.databinding.SelectItemBinding;
import collection.databinding.SelectTopBarBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindingMapper extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0 can mean
   * "not ours".
   */
  private static final int LAYOUT_COLLECTIONITEMFACTORIES = 1;

  private static final int LAYOUT_ITEMCONLLECTIONEDIT = 2;

  private static final int LAYOUT_ITEMCONTENTSORT = 3;

  private static final int LAYOUT_ITEMFAVORITECLEARUP = 4;

  private static final int LAYOUT_ITEMFAVORITESELECT = 5;

  private static final int LAYOUT_ITEMFAVORITESORTANDCREATE = 6;

  /**
   * Maps each R.layout id of this module to its local code. It is filled once in the static block
   * below.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(6);

  static {
    layoutIds.put(R.layout.collection_item_factories, LAYOUT_COLLECTIONITEMFACTORIES);
    layoutIds.put(R.layout.item_conllection_edit, LAYOUT_ITEMCONLLECTIONEDIT);
    layoutIds.put(R.layout.item_content_sort, LAYOUT_ITEMCONTENTSORT);
    layoutIds.put(R.layout.item_favorite_clear_up, LAYOUT_ITEMFAVORITECLEARUP);
    layoutIds.put(R.layout.item_favorite_select, LAYOUT_ITEMFAVORITESELECT);
    layoutIds.put(R.layout.item_favorite_sort_and_create, LAYOUT_ITEMFAVORITESORTANDCREATE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The three mappers are returned in a new list on each call; the capacity of 3 matches the
    // entries added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.luck.picture.lib.DataBinderMapperImpl());
    result.add(new app.cache.CooperateDataBinderMapper());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Unknown layout ids yield 0, skip the switch and return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is checked before the switch. A missing tag throws RuntimeException, and a tag
      // that does not match the layout's expected string throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case LAYOUT_COLLECTIONITEMFACTORIES: {
          // The tag must be exactly the layout name with the "_0" suffix; any other value, even
          // for the right layout id, is rejected below.
          if("layout/collection_item_factories_0".equals(tag)) {
            return new CollectionCardItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for collection_item_factories is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMCONLLECTIONEDIT: {
          if("layout/item_conllection_edit_0".equals(tag)) {
            return new SelectTopBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_conllection_edit is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMCONTENTSORT: {
          if("layout/item_content_sort_0".equals(tag)) {
            return new ContentCoverBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_content_sort is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMFAVORITECLEARUP: {
          if("layout/item_favorite_clear_up_0".equals(tag)) {
            return new SelectItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_favorite_clear_up is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMFAVORITESELECT: {
          if("layout/item_favorite_select_0".equals(tag)) {
            return new ExamineAddBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_favorite_select is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMFAVORITESORTANDCREATE: {
          if("layout/item_favorite_sort_and_create_0".equals(tag)) {
            return new CreateSortBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_favorite_sort_and_create is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // Null or empty view arrays return null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // For a known layout only the first view's tag is checked; this overload then returns null
      // in every case.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null or unregistered tags map to 0, the same "no layout" value that layoutIds uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than 0, so only 0 resolves, to "_all".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder compares against, so both tables must
     * change together when a layout is added.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/collection_item_factories_0", R.layout.collection_item_factories);
      sKeys.put("layout/item_conllection_edit_0", R.layout.item_conllection_edit);
      sKeys.put("layout/item_content_sort_0", R.layout.item_content_sort);
      sKeys.put("layout/item_favorite_clear_up_0", R.layout.item_favorite_clear_up);
      sKeys.put("layout/item_favorite_select_0", R.layout.item_favorite_select);
      sKeys.put("layout/item_favorite_sort_and_create_0", R.layout.item_favorite_sort_and_create);
    }
  }
}
