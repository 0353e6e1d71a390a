/*
 * Shows the interest-picking screen that opens before the main screen and decides where its single
 * toolbar label leads. The embedded ColdStartFragment reports each change in the chosen tags
 * through changeListener, and the label's text and click handler are swapped to match. With
 * nothing chosen, a click just opens MainActivity and closes this screen. With tags chosen, a
 * click first posts all tag ids to the server inside the inherited coroutine scope, then
 * navigates. View lookups go through a small per-activity cache.
 */
package com.zenmerex.handsome.view.activity

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.ColdStartFragment

import app.network.Http
import app.navigation.ActivityUtils
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.util.ResourceUtils
import app.util.StatusBarUtils
import com.zenmerex.handsome.model.HomeApi

import kotlinx.coroutines.launch

class ColdStartActivity : BaseToolbarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cold_start)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)

        (getCachedView(R.id.skip_txt_tv) as TextView).text = "跳过"

        (getCachedView(R.id.skip_txt_tv) as TextView).setOnClickListener {
            ActivityUtils.startVisibleActivityWithBundle(this, MainActivity::class.java, Bundle())
            finish()
        }
        // The layout must host a ColdStartFragment under this id, otherwise the cast throws before
        // the listener is attached.
        val coldStartFragment: ColdStartFragment = supportFragmentManager.findFragmentById(R.id.cold_start_fragment) as ColdStartFragment
        // Runs with the fragment itself on every selection change, so the label always reflects
        // the latest state and each call replaces the previous click handler.
        coldStartFragment.changeListener = { readyFragment ->
            if (readyFragment.otherTagIds.isEmpty() && readyFragment.regionTagIds.isEmpty() && readyFragment.appearanceTagIds.isEmpty()) {
                (getCachedView(R.id.skip_txt_tv) as TextView).text = "跳过"
                (getCachedView(R.id.skip_txt_tv) as TextView).setOnClickListener {
                    ActivityUtils.startVisibleActivityWithBundle(this, MainActivity::class.java, Bundle())
                    finish()
                }
            } else {
                (getCachedView(R.id.skip_txt_tv) as TextView).text = "完成"
                (getCachedView(R.id.skip_txt_tv) as TextView).setOnClickListener {
                    // The request runs in the activity's coroutine scope, and navigation happens
                    // only after the request returns.
                    scope.launch {
                        // Ids are merged in a fixed order: other, then region, then appearance.
                        // For example, other ["a"], region ["b"] and an empty appearance list give
                        // "a,b" as the single comma-separated argument.
                        val list = ArrayList<String>()
                        list.addAll(readyFragment.otherTagIds)
                        list.addAll(readyFragment.regionTagIds)
                        list.addAll(readyFragment.appearanceTagIds)
                        val response = Http.instance.createService(HomeApi::class.java).interestInitialize(list.joinToString(","))
                        // result code is read but not checked
                        response.ec
                        ActivityUtils.startVisibleActivityWithBundle(this@ColdStartActivity, MainActivity::class.java, Bundle())
                        finish()
                    }

                }
            }
        }
    }

    /**
     * The base toolbar must be a CustomToolbar or the cast inside apply throws. The renderer sizes
     * the title from the dp_18 dimension in raw pixels and makes it bold.
     */
    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply {
            this as CustomToolbar
            title = "选择心动话题，开始静静赏颜"
            backIconRes = R.color.transparent
            renderer = {
                it.findViewById<TextView>(R.id.toolbar_title_tv).setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension(R.dimen.dp_18).toFloat())
                it.findViewById<TextView>(R.id.toolbar_title_tv).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }
    }

    /**
     * Created lazily by getCachedView. It maps view id to the view that findViewById returned.
     */
    var viewCache: java.util.HashMap<Int, View?>? = null

    /**
     * Only a non-null view is effectively reused. When findViewById returns null, that null is
     * stored, but the next call sees null again and repeats the lookup.
     */
    fun getCachedView(findViewId: Int): View? {
        if (viewCache == null) {
            viewCache = java.util.HashMap<Int, View?>()
        }
        var v: View? = viewCache!!.get(findViewId)
        if (v == null) {
            v = this.findViewById<View?>(findViewId)
            viewCache!!.put(findViewId, v)
        }
        return v
    }
}
