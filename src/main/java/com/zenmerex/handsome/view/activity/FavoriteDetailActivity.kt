/*
 * Hosts the favorite detail UI in a generic fragment container and hands all fragment switching to
 * a FavoriteDetailStateTransformer. Fragments reach that same instance through the
 * TransformerProvider interface. On first creation the activity wires the container, intent
 * extras, fragment manager and coroutine scope into the transformer, binds its observers to this
 * lifecycle, and then turns on the detail state.
 */
package com.zenmerex.handsome.view.activity

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.fragment.favoritedetail.FavoriteDetailStateTransformer

import app.toolbar.BaseToolbar
import app.util.StatusBarUtils

import java.util.HashMap

class FavoriteDetailActivity : BaseToolbarActivity(), FavoriteDetailStateTransformer.TransformerProvider {
    private var viewCache: java.util.HashMap<Int, View?>? = null
    private var stateTransformer = FavoriteDetailStateTransformer()
    override fun getTransformer(): FavoriteDetailStateTransformer = stateTransformer
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_show_fm)
        // When the activity is recreated from saved state, the transformer is left unconfigured
        // and no visibility flag is set.
        if (savedInstanceState != null) return
        // The container, arguments, fragment manager and scope are assigned before the observers
        // are bound, and detailVisible is set last of all.
        stateTransformer.run {
            container = getCachedView(R.id.fragment_container) as FrameLayout
            this.arguments = intent.extras
            fragmentManager = supportFragmentManager
            this.scope = this@FavoriteDetailActivity.scope
            bindObservers(this@FavoriteDetailActivity)
            detailVisible.value = true
        }
    }

    /**
     * The stable layout is reapplied on every resume, not only on creation.
     */
    override fun onResume() {
        super.onResume()
        StatusBarUtils.setStableLayout(this)
    }

    override fun getToolbarConfig(): BaseToolbar {
        return super.getToolbarConfig().apply { layoutRes = -1 }
    }

    /**
     * The view is fetched from the layout on first use and cached by id. A null result is looked
     * up again on the next call.
     */
    fun getCachedView(findViewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v: View? = viewCache!![findViewId]
        if (v == null) {
            v = findViewById(findViewId)
            viewCache!![findViewId] = v
        }
        return v
    }
}
