/*
 * Shows a three-column grid of styles fetched from AiBoyFriendApi.styleList and lets the user
 * generate from the checked style or upload a picture instead. StyleListLoader turns the response
 * into StarListItem cells, and each cell's StyleItemBinder refreshes the generate button from the
 * adapter's checked item whenever it binds. Generation and picking go through an activity-scoped
 * VerifyAiBoyFriendViewModel, whose jobState drives loading and adds VerifyAiBoyFriendFragment
 * under a tag that onBackPressed later looks up.
 */
package com.syverio.aiboyfriend.view.fragment

import com.syverio.aiboyfriend.BackPressInterceptor
import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.adventive.zaoface.ZaoFaceClient
import com.zenmerex.base.CommonListFragment

import app.list.ViewModelCell as FullSpanItem
import app.list.ListState as ListLoadParams
import app.list.ControllerListLoader as ListLoader
import com.syverio.aiboyfriend.view.ConfigurableListFragment
import com.syverio.aiboyfriend.showPicker
import app.ui.popup.ItemBinder
import app.recycler.BaseItem as ListItem
import app.navigation.showToast
import androidx.lifecycle.viewModelScope
import app.util.ResourceUtils as DimensionUtils
import com.syverio.aiboyfriend.view.item.StarItem as StarListItem
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel

import kotlinx.android.synthetic.main.fragment_generate_ai_boy_friend_by_style.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.syverio.aiboyfriend.hideLoading
import unnamed.changeMarginTop as setTopMargin
import com.syverio.aiboyfriend.showLoading

class GenerateAiBoyFriendByStyleFragment : BaseTabOptionSimpleFragment(), BackPressInterceptor {
    /**
     * Hosted as a child in content_container; its adapter models are the only source of the
     * current selection.
     */
    private val listFragment = ConfigurableListFragment()

    /**
     * Builds one unchecked StarListItem per style, all sharing the list fragment's adapter; a null
     * anywhere in the styleList → data → lists chain yields an empty list.
     */
    class StyleListLoader(val fragment: GenerateAiBoyFriendByStyleFragment) : ListLoader {
        override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
            if (params == null) return emptyList<ListItem<*>>().toMutableList()
            val service = params.createService(AiBoyFriendApi::class.java)
                ?: return emptyList<ListItem<*>>().toMutableList()
            return (service
                .styleList()
                ?.data
                ?.lists
                ?.map { style ->
                    StarListItem(
                        AiBoyFriendApi.Star(
                            style.style_id,
                            style.title,
                            style.img_url
                        ),
                        false,
                        fragment.getListFragment().getAdapter()
                    ).apply {
                        // Rebinding any cell re-evaluates the generate button, so the button
                        // follows check changes as cells are rebound.
                        preCallback = StyleItemBinder(this@StyleListLoader)
                    }
                } ?: emptyList()).toMutableList()
        }
    }

    class StyleItemBinder(private val loader: StyleListLoader) : ItemBinder<StarListItem.Holder> {
        override fun bind(holder: StarListItem.Holder) {
            val fragment = loader.fragment
            // Reads the outer fragment's synthetic view, so it depends on that fragment's view
            // existing.
            val generateBtn = fragment.generate_btn
            fragment.updateButtonState(generateBtn)
        }
    }

    /**
     * With a checked star the button is clickable with the normal background and dark text;
     * without one it is unclickable, uses the unavailable background and white text.
     */
    private fun updateButtonState(btn: TextView) {
        btn.isClickable = getSelectedStar() != null
        btn.setBackgroundResource(if (getSelectedStar() != null) R.mipmap.icon_generate_next else R.mipmap.icon_generate_next_unavailable)
        btn.setTextColor(if (getSelectedStar() != null) Color.parseColor("#2C2C5F") else Color.WHITE)
    }

    /**
     * Returns the first checked star item among the models, or null when none is checked or no
     * StarListItem is present.
     */
    private fun getSelectedStar(): AiBoyFriendApi.Star? =
        listFragment.getAdapter().models.filterIsInstance<StarListItem>()
            .find { it.isChecked }?.star

    fun getListFragment(): CommonListFragment = listFragment

    override fun getLayoutId(): Int = R.layout.fragment_generate_ai_boy_friend_by_style

    override fun initView(view: View) {
        // Loader, layout and spacing are assigned before the add transaction below commits the
        // list fragment.
        listFragment.loader = StyleListLoader(this)
        listFragment.recyclerConfig = { recyclerView ->
            recyclerView.layoutManager = GridLayoutManager(activity, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Example: with 7 models and the last a FullSpanItem, positions 0–5 take
                        // span 1 and fill two rows, and position 6 takes a row alone.
                        val items = listFragment.getAdapter().models
                        // full row for the last position when it is a full-span item
                        if (position == items.size - 1 && items.lastOrNull() is FullSpanItem) {
                            // 3 equals the GridLayoutManager column count, so that position fills
                            // a whole row.
                            return 3
                        }
                        return 1
                    }
                }
            }
        }
        // 14dp converted to pixels for item spacing.
        listFragment.itemSpacing = DimensionUtils.dimenToPx(R.dimen.dp_14)
        listFragment.topPadding = 0
        childFragmentManager.beginTransaction()
            .add(R.id.content_container, listFragment)
            .commitAllowingStateLoss()
    }

    /**
     * The verify page is added in loadData with its simple class name as tag; removing it consumes
     * the back press, otherwise false lets the caller handle it.
     */
    override fun onBackPressed(): Boolean {
        val fragment =
            childFragmentManager.findFragmentByTag(VerifyAiBoyFriendFragment::class.java.simpleName)
        if (fragment != null) {
            childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun loadData() {
        // Scoped to the activity, so state is shared with other fragments of it; activity!! throws
        // if the fragment is detached.
        val verifyViewModel =
            ViewModelProvider(activity!!).get(VerifyAiBoyFriendViewModel::class.java)

        verifyViewModel.jobState.observe(this, Observer { state ->
            // state 3: after a 2 s delay, hide loading and show the verify page
            if (state == 3) {
                // The coroutine runs in the view model's scope, so it can outlive this fragment's
                // view.
                verifyViewModel.viewModelScope.launch {
                    delay(2000)
                    // After the 2000 ms wait the fragment may be detached or its view gone; in
                    // that case nothing is hidden or added.
                    if (!isAdded || view == null) return@launch
                    hideLoading()
                    // commitNow adds the page synchronously, so a back press right after already
                    // finds it by tag.
                    childFragmentManager.beginTransaction()
                        .add(R.id.star_root, VerifyAiBoyFriendFragment(), VerifyAiBoyFriendFragment::class.java.simpleName)
                        .commitNowAllowingStateLoss()
                }
            }
            if (state == 2) {
                hideLoading()
            }
        })
        generate_btn.apply {
            setOnClickListener {
                // Set before the selection check, so a tap with nothing checked still changes
                // createType to 2.
                verifyViewModel.createType = 2
                val selectedStar = getSelectedStar()
                if (selectedStar == null) {
                    Toast.makeText(activity, "请选择样式", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                showLoading()
                // Loading shown here is hidden by the jobState observer on state 2, or after the
                // delay on state 3.
                verifyViewModel.generate(selectedStar.star_id)
            }
        }
        upload_trigger.apply {
            setOnClickListener {
                // Uploads are refused until ZaoFaceClient reports its model ready.
                if (!ZaoFaceClient.isModelReady()) {
                    showToast("图片识别模块初始化中，请一分钟后再试！")
                    return@setOnClickListener
                }
                verifyViewModel.createType = 4
                // The picker callback shows loading only when it reports 3.
                verifyViewModel.showPicker(childFragmentManager, {
                    if (it == 3) {
                        showLoading()
                    }
                })
            }
        }
        top_view_style.apply {
            // Margin is the view model's topOffset plus 29dp in pixels.
            setTopMargin(verifyViewModel.topOffset + DimensionUtils.dimenToPx(R.dimen.dp_29))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
