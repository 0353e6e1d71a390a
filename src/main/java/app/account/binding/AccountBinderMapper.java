/*
 * Resolves data-binding layout resource ids and view tags to binding classes for five
 * account-binding layouts. getDataBinder first turns the resource id into a local code through
 * layoutCodes. It then checks the root view's tag against the expected "layout/<name>_0" string
 * before building the matching binding. getLayoutId does the reverse lookup, from tag to resource
 * id, through LayoutIds, and convertBrIdToString reads BrIds. collectDependencies returns the
 * mappers of other modules alongside this one.
 */
package app.account.binding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.account.R;

import app.account.binding.layout.BindFailBinding;
import app.account.binding.layout.BindInfoBinding;
import app.account.binding.layout.BindSuccessBinding;
import app.account.binding.layout.ChangeBindBinding;
import app.account.binding.layout.ChangePhoneBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountBinderMapper extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTBINDCHANGEPHONE = 1;

  private static final int LAYOUT_FRAGMENTBINDFAIL = 2;

  private static final int LAYOUT_FRAGMENTBINDINFO = 3;

  private static final int LAYOUT_FRAGMENTBINDSUCCESS = 4;

  private static final int LAYOUT_FRAGMENTCHANGEBIND = 5;

  /**
   * Maps each layout resource id to a local code from 1 to 5. SparseIntArray.get returns 0 for a
   * missing key, which is why the callers below treat any code above 0 as one of this module's
   * layouts.
   */
  public static final SparseIntArray layoutCodes = new SparseIntArray(5);

  static {
    layoutCodes.put(R.layout.fragment_bind_change_phone, LAYOUT_FRAGMENTBINDCHANGEPHONE);
    layoutCodes.put(R.layout.fragment_bind_fail, LAYOUT_FRAGMENTBINDFAIL);
    layoutCodes.put(R.layout.fragment_bind_info, LAYOUT_FRAGMENTBINDINFO);
    layoutCodes.put(R.layout.fragment_bind_success, LAYOUT_FRAGMENTBINDSUCCESS);
    layoutCodes.put(R.layout.fragment_change_bind, LAYOUT_FRAGMENTCHANGEBIND);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout id from another module gives 0 here, skips the switch and ends in the null return
    // at the bottom.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A null tag throws before any comparison; a non-null but wrong tag reaches its case and
      // throws IllegalArgumentException there.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: R.layout.fragment_bind_fail gives code 2, and a root tagged
      // "layout/fragment_bind_fail_0" yields a BindFailBinding; the same view tagged with any
      // other string throws.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTBINDCHANGEPHONE: {
          if("layout/fragment_bind_change_phone_0".equals(tag)) {
            return new ChangePhoneBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bind_change_phone is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBINDFAIL: {
          if("layout/fragment_bind_fail_0".equals(tag)) {
            return new BindFailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bind_fail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBINDINFO: {
          if("layout/fragment_bind_info_0".equals(tag)) {
            return new BindInfoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bind_info is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBINDSUCCESS: {
          if("layout/fragment_bind_success_0".equals(tag)) {
            return new BindSuccessBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_bind_success is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCHANGEBIND: {
          if("layout/fragment_change_bind_0".equals(tag)) {
            return new ChangeBindBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_change_bind is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Multi-root variant: a null or empty array gives null, and for a known layout it only requires
   * the first view to carry a tag. Every path ends in null, so none of the five layouts is built
   * through this overload.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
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
    Integer tmpVal = LayoutIds.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    String tmpVal = BrIds.brNames.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 4 matches the four mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new binding.mapper.BindingMapper());
    result.add(new com.luck.picture.lib.DataBinderMapperImpl());
    result.add(new app.cache.CooperateDataBinderMapper());
    return result;
  }

  public static class BrIds {
    public static final SparseArray<String> brNames = new SparseArray<String>(1);
    static {
      brNames.put(0, "_all");
    }
  }

  /**
   * Keys are the exact tag strings getDataBinder compares against, so a new layout must be added
   * both here and in layoutCodes and the switch.
   */
  public static class LayoutIds {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(5);
    static {
      layoutIds.put("layout/fragment_bind_change_phone_0", R.layout.fragment_bind_change_phone);
      layoutIds.put("layout/fragment_bind_fail_0", R.layout.fragment_bind_fail);
      layoutIds.put("layout/fragment_bind_info_0", R.layout.fragment_bind_info);
      layoutIds.put("layout/fragment_bind_success_0", R.layout.fragment_bind_success);
      layoutIds.put("layout/fragment_change_bind_0", R.layout.fragment_change_bind);
    }
  }
}
