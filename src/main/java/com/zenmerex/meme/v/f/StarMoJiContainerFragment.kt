/*
 * Builds a tab group with one tab per category from this fragment's arguments, and lets the child
 * pages close the enclosing dialog or rename the first tab. Each category becomes a TabEntry that
 * hosts a StarMoJiFragment. That page's arguments carry the category id and the group id copied
 * from this fragment. getTabItems returns these entries as TabInfo values.
 */
package com.zenmerex.meme.v.f

import android.os.Bundle
import android.view.View
import com.example.memelibs.R
import com.zenmerex.base.BaseScrollTabGroupFragment
import com.zenmerex.meme.model.MemeApi
import com.zenmerex.meme.v.d.StarMoJiDialogFragment
import lib.helper.util.DimensionUtils
import lib.core.ui.tab.DefaultSlidingIndicator
import lib.core.ui.tab.TabEntry
import lib.core.ui.tab.TabInfo

class StarMoJiContainerFragment :
    BaseScrollTabGroupFragment() {

    override fun getLayoutId(): Int {
        return R.layout.f_moji_container_layout
    }

    override fun onViewCreated(view: View) {

    }

    override fun initViews() {
        // After the base setup, the indicator colour is applied only when tabListener is a
        // DefaultSlidingIndicator; any other listener keeps its colour.
        super.initViews()
        (tabListener as? DefaultSlidingIndicator)?.setIndicatorColor(DimensionUtils.getColor(R.color.color_fff9f9f9))
    }

    /**
     * The list is empty when the arguments hold no category list.
     */
    override fun getTabItems(): List<out TabInfo> {
        return mutableListOf<TabInfo>().apply {
            addAll(buildCategoryItems())
        }
    }

    /**
     * Missing arguments or a missing "category_list_key" list yield an empty list, because `also`
     * returns the list even when the safe-call chain stops early.
     */
    fun buildCategoryItems(): MutableList<TabEntry> {
        return mutableListOf<TabEntry>().also {
            arguments?.getParcelableArrayList<MemeApi.CategoryInfo>("category_list_key")
                ?.map { category ->
                    TabEntry(
                        category.title,
                        StarMoJiFragment::class.java,
                        Bundle().apply {
                            // StarMoJiFragment.onCreate reads these two keys; the group id is
                            // passed on unchanged and may be null.
                            putString("start_mo_ji_key", category.category_id)
                            putString("group_id_key", arguments?.getString("group_id_key"))
                        },
                        0f,
                        true
                    )
                }
                ?.let { tabEntries ->
                    it.addAll(tabEntries)
                }
        }
    }

    /**
     *  关闭弹框
     */
    fun closeParentDialog(){
      // Does nothing unless the direct parent is a StarMoJiDialogFragment.
      val pF = parentFragment
        if(pF is StarMoJiDialogFragment){
              pF.dismissIfAdded()
        }
    }

    /**
     *  更新第一个 Tab 的标题
     */
    fun updateFirstTabTitle(title: String?) {
        // Only a TabEntry at index 0 is changed, and only while attached; a null title is assigned
        // as is, and the padding is set to dp_14 on every call.
        if (isAdded && tabs.size > 0) {
            val tabInfo = tabs[0]
            if (tabInfo is TabEntry) {
                tabInfo.title = title
                tabInfo.verticalPadding = DimensionUtils.getDp(R.dimen.dp_14)
            }
        }
    }
}
