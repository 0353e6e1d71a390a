/*
 * Lets the user search stars by name, pick one from a three-column grid and ask a shared view
 * model to generate from it. initView sets up an embedded list fragment whose loader reads the
 * search box each time it fetches. loadData, which needs the view to exist already, wires up the
 * search box, the buttons and a jobState observer. Selection state lives in the StarItem models:
 * findSelectedStar reads it both to enable the generate button and to supply star_id. When
 * jobState reaches 3, a verification fragment is overlaid after a delay, and a back press removes
 * that overlay before anything else.
 */
package com.syverio.aiboyfriend.view.fragment

import com.syverio.aiboyfriend.BackPressInterceptor
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.base.CommonListFragment
import com.syverio.aiboyfriend.view.item.EmptyTipItem
import com.syverio.aiboyfriend.view.item.StarItem
import com.syverio.aiboyfriend.viewmodel.VerifyAiBoyFriendViewModel
import app.list.ListState as ListLoadParams
import app.list.ControllerListLoader as ListLoader
import com.syverio.aiboyfriend.view.ConfigurableListFragment
import app.ui.popup.ItemBinder
import app.recycler.BaseItem as ListItem
import androidx.lifecycle.viewModelScope
import app.util.ResourceUtils as DimensionUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.changeMarginTop
import com.syverio.aiboyfriend.hideLoading
import com.syverio.aiboyfriend.showLoading

class GenerateAiBoyFriendByStarFragment : BaseTabOptionSimpleFragment(), BackPressInterceptor {

    /**
     * Child list whose adapter models are the single source of which star is checked.
     */
    val boyListFragment = ConfigurableListFragment()


    override fun initView(view: View) {
        boyListFragment.emptyItem = (EmptyTipItem("“该明星暂未入库，敬请期待~”"))
        boyListFragment.loader = object : ListLoader {
            // The query is read at fetch time, so each refresh searches for the current text; if
            // the view is gone, the query is empty.
            override suspend fun fetchData(params: ListLoadParams): List<ListItem<*>> {
                val query =
                    this@GenerateAiBoyFriendByStarFragment.view?.findViewById<EditText>(R.id.editTextTextPersonName)?.text?.toString()
                // Every result starts unchecked (false). A missing service, data or lists gives an
                // empty list rather than an error.
                return (params.createService(AiBoyFriendApi::class.java)
                    ?.searchStarList(query ?: "")?.data?.lists?.map {
                        StarItem(it, false, boyListFragment.getAdapter()).apply {
                            // When an item runs this binder, the generate button state is
                            // re-evaluated from the adapter's current models.
                            preCallback = object : ItemBinder<StarItem.Holder> {
                                override fun bind(holder: StarItem.Holder) {
                                    this@GenerateAiBoyFriendByStarFragment.updateButtonState(
                                        requireView().findViewById(R.id.generate_btn)
                                    )
                                }
                            }
                        }
                    } ?: emptyList()).toMutableList()
            }
        }
        boyListFragment.recyclerConfig = {
            it.layoutManager = GridLayoutManager(activity, 3).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Only the first model is checked, not the one at position. If it is an
                    // EmptyTipItem, every cell spans all 3 columns; otherwise each cell takes one
                    // of three columns.
                    override fun getSpanSize(position: Int): Int {
                        // The empty tip takes the whole row.
                        return when (boyListFragment.getAdapter().models.firstOrNull()) {
                            is EmptyTipItem -> 3
                            else -> 1
                        }
                    }
                }
            }
        }
        boyListFragment.itemSpacing = DimensionUtils.dpToPx(R.dimen.dp_14)
        boyListFragment.topPadding = 0
        // Attaches the list to content_container, so the list only starts loading once this
        // transaction runs.
        childFragmentManager.beginTransaction()
            .add(R.id.content_container, boyListFragment)
            .commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_generate_ai_boy_friend_by_star
    }

    /**
     * Clickability, background and text colour all follow one rule: non-null selection means
     * enabled styling.
     */
    private fun updateButtonState(view: TextView) {
        view.isClickable = findSelectedStar() != null
        view.setBackgroundResource(
            if (findSelectedStar() != null) R.mipmap.icon_generate_next
            else R.mipmap.icon_generate_next_unavailable
        )
        view.setTextColor(
            if (findSelectedStar() != null) Color.parseColor("#2C2C5F")
            else Color.WHITE
        )
    }

    /**
     * Returns the first checked StarItem's star, or null when nothing is checked or the list holds
     * only the empty tip.
     */
    private fun findSelectedStar(): AiBoyFriendApi.Star? {
        return boyListFragment.getAdapter().models.filterIsInstance<StarItem>().find {
            it.isChecked
        }?.star
    }

    /**
     * Returning true consumes the back press while the verification overlay is attached; false
     * leaves handling to the caller.
     */
    override fun onBackPressed(): Boolean {
        val verifyFragment =
            childFragmentManager.findFragmentByTag(VerifyAiBoyFriendFragment::class.java.simpleName)
        if (verifyFragment != null) {
            childFragmentManager.beginTransaction().remove(verifyFragment)
                .commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun loadData() {
        // Scoped to the activity, so this instance is shared with anything else using the same
        // activity; activity!! throws if the fragment is detached.
        val viewModel = ViewModelProvider(activity!!).get(VerifyAiBoyFriendViewModel::class.java)
        viewModel.jobState.observe(this) {
            // At step 3 the verification page is shown after a short delay.
            if (it == 3) {
                // viewModelScope outlives this fragment, so the delayed work may run after it is
                // removed.
                viewModel.viewModelScope.launch {
                    delay(2000)
                    // The loading indicator is hidden before the isAdded check, so it is dismissed
                    // even if the fragment is gone.
                    hideLoading()
                    if (!isAdded) return@launch
                    // Added with its class simpleName as the tag, which is how onBackPressed finds
                    // it.
                    childFragmentManager.beginTransaction()
                        .add(
                            R.id.star_root,
                            VerifyAiBoyFriendFragment(),
                            VerifyAiBoyFriendFragment::class.java.simpleName
                        )
                        .commitNowAllowingStateLoss()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.generate_btn).setOnClickListener {
            val selected = findSelectedStar()
            if (selected == null) {
                Toast.makeText(activity, "请选择明星", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The loading indicator shown here is hidden only by the jobState 3 path above.
            showLoading()
            viewModel.generate(selected.star_id)
        }
        requireView().findViewById<ImageView>(R.id.clear_btn).apply {
            setOnClickListener {
                // Clearing goes through setText, so afterTextChanged runs and refreshes the list,
                // hides this button and restores the tip.
                requireView().findViewById<EditText>(R.id.editTextTextPersonName).setText("")
            }
        }
        requireView().findViewById<EditText>(R.id.editTextTextPersonName).apply {
            clearFocus()
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Each edit reloads the list, and the loader reads the new text.
                    boyListFragment.refreshIfReady()
                    requireView().findViewById<ImageView>(R.id.clear_btn)
                        .apply {
                            visibility =
                                if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
                        }
                    requireView().findViewById<TextView>(R.id.search_list_tips_tv).apply {
                        text = if (s == null || s.isEmpty()) "高颜值明星推荐～" else ""
                    }
                }

            })

        }
        requireView().findViewById<TextView>(R.id.top_view).apply {
            // Pushes top_view down by the view model's topOffset plus 11dp.
            changeMarginTop(viewModel.topOffset + DimensionUtils.dpToPx(R.dimen.dp_11))
        }
    }
}
