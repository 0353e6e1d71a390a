/*
 * Maps two item layouts to their binding classes for the data-binding framework. getLayoutId turns
 * a root view's tag into a layout id through InnerLayoutIdLookup. getDataBinder turns that layout
 * id, via layoutIds, into a small local number, checks the tag again and builds
 * DevHandleItemBinding or InviteItemBinding. Unknown layouts give 0 or null, so the mapper from
 * collectDependencies can be asked instead; all tables are static and filled once.
 */
package app.cache;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.zenmerex.share.R;

import app.share.binding.item.DevHandleItemBinding;
import app.share.binding.item.InviteItemBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CooperateDataBinderMapper extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
   * reads 0 as a layout it does not handle.
   */
  private static final int LAYOUT_DIALOGDEVHANDLECOOPERATEITEMLAYOUT = 1;

  private static final int LAYOUT_DIALOGINVITECOOPERATEITEMLAYOUT = 2;

  // layout resource id -> local layout id used by getDataBinder
  public static final SparseIntArray layoutIds;

  static {
    layoutIds = new SparseIntArray(2);
    layoutIds.put(R.layout.dialog_dev_handle_cooperate_item_layout, LAYOUT_DIALOGDEVHANDLECOOPERATEITEMLAYOUT);
    layoutIds.put(R.layout.dialog_invite_cooperate_item_layout, LAYOUT_DIALOGINVITECOOPERATEITEMLAYOUT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper is declared as a dependency, so its layouts are searched along with
    // these two.
    result.add(new DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: the invite item layout id maps to 2 and reaches the second case, while a layout id
    // not in the table maps to 0 and the method returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_DIALOGDEVHANDLECOOPERATEITEMLAYOUT: {
          // On a known layout the tag must name its _0 variant exactly; any other tag throws
          // instead of returning null.
          if ("layout/dialog_dev_handle_cooperate_item_layout_0".equals(tag)) {
            return new DevHandleItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_dev_handle_cooperate_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGINVITECOOPERATEITEMLAYOUT: {
          if ("layout/dialog_invite_cooperate_item_layout_0".equals(tag)) {
            return new InviteItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_invite_cooperate_item_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and no layout here is built from several roots, so
      // even a tagged known layout gets null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A null tag and an unknown tag both give 0, the same value layoutIds yields for a layout it
    // does not know.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 has a name; SparseArray.get gives null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(id);
    return tmpVal;
  }

  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/dialog_dev_handle_cooperate_item_layout_0", R.layout.dialog_dev_handle_cooperate_item_layout);
      sKeys.put("layout/dialog_invite_cooperate_item_layout_0", R.layout.dialog_invite_cooperate_item_layout);
    }
  }
}
