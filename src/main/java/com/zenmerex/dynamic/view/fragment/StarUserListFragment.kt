/*
 * Shows star users in a tabbed list, where each tab swaps in a child CommonListFragment backed by
 * a ListRepository. loadData adds a default child whose repository fetches category "0" and holds
 * this fragment. When that repository's response carries "categories", it calls addTab for each
 * one. Clicking a tab restyles the tab row, hides the previous child and shows or adds the chosen
 * one. currentFragment records which child is visible.
 */
package com.zenmerex.dynamic.view.fragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonListFragment
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.router.account.UserLiteModel

import app.analytics.GrowingIoHelper
import app.dynamic.scoreitem.StarUserModel
import app.list.ControllerListLoader
import app.list.ListState
import app.recycler.BaseItem

import kotlinx.android.synthetic.main.fragment_star_user_list.*

class StarUserListFragment : BaseTabOptionSimpleFragment() {

    // The child added in loadData; tab 0 reuses it instead of creating another list.
    var defaultFragment: CommonListFragment? = null
    // The child last selected by a tab click, hidden when another tab is chosen.
    var currentFragment: CommonListFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_star_user_list
    }

    override fun initView(view: View) {
    }

    override fun loadData() {
        GrowingIoHelper.setPageName2(this, "post_list_star")
        defaultFragment = CommonListFragment()
        // Only this loader gets a host fragment, so only it builds tabs; loaders created in addTab
        // leave it null.
        defaultFragment?.loader = ListRepository(fragment = this)
        childFragmentManager.beginTransaction().add(R.id.recommend_content_container, defaultFragment!!).commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    class ListRepository(var category: String = "0", var fragment: StarUserListFragment? = null) : ControllerListLoader {
        override suspend fun fetchData(controller: ListState): List<BaseItem<*>> {
            val b = controller?.createService(DynamicApi::class.java)?.fetchStarLists(category)
            // A null response gives a null ec, so it fails this check like any non-zero code and
            // yields an empty list.
            if (b?.ec == 0) {
                val categories =
                    b.data?.get("categories")
                // Tabs are only built from the first response
                if (categories != null && categories.isJsonArray) {
                    categories.asJsonArray.forEachIndexed { index, jsonElement ->
                        fragment?.addTab(index, jsonElement.asJsonObject)
                    }
                    // Later fetches by this loader, such as paging or refresh, skip tab building
                    // because fragment is now null.
                    fragment = null
                }

                val list = b.data?.get("lists")
                // Each "lists" entry is parsed whole as a UserLiteModel and paired with its
                // "posts" array; a missing "lists" gives an empty list.
                return list?.asJsonArray?.map {
                    val userLite = Gson().fromJson(it.toString(),UserLiteModel::class.java)
                    userLite to it.asJsonObject.getAsJsonArray("posts")
                }?.map { StarUserModel(it.first, it.second) }?.toList() ?: emptyList()
            } else {
                return arrayListOf()
            }

        }

    }

    fun addTab(i: Int, obj: JsonObject): View {
        val inflate =
                LayoutInflater.from(context).inflate(R.layout.item_home_recommend_tab, view as ViewGroup, false)
        val textView = inflate as TextView
        textView.text = obj.get("text").asString
        textView.minWidth = 1
        // Tab 0 maps to the already-added default child, so its click shows it rather than adding
        // it again; other tabs get a loader for their "key" category.
        val fragment = if (i == 0) {
            defaultFragment
        } else {
            val commentListFragment = CommonListFragment()
            commentListFragment.loader = ListRepository(obj.get("key").asString)
            commentListFragment
        }
        textView.setOnClickListener {
            val tabsLy = tabs_ly
            // The clicked tab gets the dark background and white text, and every other tab gets
            // the light background and grey text.
            for (ii in 0 until tabsLy.childCount) {
                if (tabsLy.getChildAt(ii) == textView) {
                    textView.setBackgroundResource(R.drawable.bg_333333_r6)
                    textView.setTextColor(Color.WHITE)
                } else {
                    tabsLy.getChildAt(ii).setBackgroundResource(R.drawable.bg_eeeeee_r6)
                    (tabsLy.getChildAt(ii) as TextView).setTextColor(Color.parseColor("#666666"))
                }
            }
            // Clicking the current tab again skips the hide, so that child stays visible and just
            // scrolls to top.
            currentFragment?.let {
                //类型fragment不一致，隐藏另一个类型fragment
                if (it != fragment) {
                    childFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
                }
            }

            if (fragment!!.isAdded) {
                childFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
                fragment.scrollToTop()
            } else {
                childFragmentManager.beginTransaction().add(R.id.recommend_content_container, fragment).commitAllowingStateLoss()
            }
            currentFragment = fragment
        }
        val tabsLy = tabs_ly
        // Each tab is 20dp tall and sits 16dp from its left neighbour.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, resources.getDimensionPixelSize(R.dimen.dp_20))
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_16)
        tabsLy.addView(textView, params)
        // Clicking tab 0 in code selects it when it is built, styling it and setting
        // currentFragment to the default child.
        if (i == 0) {
            textView.performClick()
        }
        return textView
    }

}
