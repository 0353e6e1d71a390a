/*
 * Hosts a horizontal bar of sub-category tabs above a container that shows one
 * DressContentFragment per sub-category. The first child is chosen from the arguments, and the tab
 * bar stays empty until a child reports its sub-categories through subCategoriesCallback. Tapping
 * a tab selects only that tab and swaps the visible child. A child already created for that
 * sub-category is reused. While its view exists, the fragment is registered as an
 * IChangeAIBoyFriend.
 */
package com.syverio.aiboyfriend.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.syverio.aiboyfriend.R
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import com.zenmerex.router.aiboyfriend.IChangeAIBoyFriend
import com.zenmerex.router.registeServer
import com.zenmerex.router.removeServer
import kotlinx.android.synthetic.main.fragment_dress_lists.*
import app.recycler.BaseItem as ListItem
import app.recycler.ItemAdapter as ModelAdapter
import app.recycler.binder.CementBinder as ItemClickBinder
import com.syverio.aiboyfriend.view.item.SubCategoryModel

class DressListsFragment : BaseTabOptionSimpleFragment(), IChangeAIBoyFriend {
  var adapter: ModelAdapter? = null
    private set
  private var subCategoryType = "0"
  private var currentFragment: Fragment? = null

  override fun loadData() {
    view?.setPadding(0, 0, 0, 0)
    adapter = ModelAdapter()
    tabs_container_Gv.layoutManager =
      LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
    tabs_container_Gv.adapter = adapter
    subCategoryType = arguments?.getString("key_sub_category_type") ?: "0"
    val categoryType = arguments?.getString("key_category_type") ?: ""
    showSubCategoryFragment(categoryType, subCategoryType)

    adapter?.addBinder(
          object : ItemClickBinder<SubCategoryModel.ViewHolder>(SubCategoryModel.ViewHolder::class.java) {
        override fun onBind(target: SubCategoryModel.ViewHolder) = target.itemView

        override fun onClick(v: View, h: SubCategoryModel.ViewHolder, p: Int, model: ListItem<*>) {
          val subCategoryModel = model as SubCategoryModel
          // Marks the tapped tab and clears every other one, then redraws the whole bar.
          subCategoryModel.markSelected(true)

          adapter?.models?.filterIsInstance(SubCategoryModel::class.java)
            ?.filter { otherModel -> otherModel != model }?.forEach {subCategoryModel ->
              subCategoryModel.markSelected(false)
            }
          adapter?.notifyDataSetChanged()

          val categoryType = arguments?.getString("key_category_type") ?: ""
          showSubCategoryFragment(categoryType, subCategoryModel.subCategory.sub_category)
        }
      })

    registeServer(IChangeAIBoyFriend::class.java, this)
  }

  override fun initView(view: View) {

  }

  fun showSubCategoryFragment(categoryType: String, subCategoryType: String): Fragment? {
    // Children are cached under their sub-category string as tag, so switching back shows the
    // existing fragment with its loaded list instead of building a new one.
    var fragment = childFragmentManager.findFragmentByTag(subCategoryType)
    val transaction = childFragmentManager.beginTransaction()
    if (fragment == null) {
      fragment = createSubCategoryFragment(categoryType, subCategoryType)
    }

    // The previous child is hidden in the same transaction; if it is the same fragment, the later
    // show leaves it visible.
    currentFragment?.let { transaction.hide(it) }

    // Only a fragment not yet added is attached to the container, under the tag the lookup above
    // uses.
    if (fragment?.isAdded == true) {
      transaction.show(fragment).commit()
    } else if (fragment != null) {
      transaction.add(R.id.recommend_content_container, fragment, subCategoryType)
        .show(fragment)
        .commit()
    }
    currentFragment = fragment
    return fragment
  }

  fun createSubCategoryFragment(categoryType: String, subCategoryType: String): Fragment {
    val fragment = DressContentFragment()
    val args = Bundle()
    // Copies all of this fragment's arguments, then overwrites the two category keys for the
    // child.
    args.putAll(arguments)
    args.putString("key_category_type", categoryType)
    args.putString("key_sub_category_type", subCategoryType)
    fragment.arguments = args
    // Only a response that arrives while the bar is empty fills it. The selected tab is the one
    // whose sub_category equals this child's subCategoryType, and none is selected when
    // indexOfFirst returns -1.
    fragment.subCategoriesCallback = { subCategories ->
      if (adapter?.itemCount == 0) {
        // 首次拿到子分类时填充标签栏，并选中当前子分类
        adapter?.replaceAllModels(subCategories.mapIndexed { index, categories ->
          SubCategoryModel(categories, index == subCategories.indexOfFirst { it.sub_category == subCategoryType })
        })
      }
    }
    return fragment
  }

  override fun getLayoutId() = R.layout.fragment_dress_lists

  /**
   * Any change of boyfriend closes the hosting activity.
   */
  override fun changeAIBF(lover: IAiBoyFriend.Lover?) {
    activity?.finish()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Pairs with the registration in loadData so this view stops receiving changeAIBF.
    removeServer(IChangeAIBoyFriend::class.java, this)
  }
}
