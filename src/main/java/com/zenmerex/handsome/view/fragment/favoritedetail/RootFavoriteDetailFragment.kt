/*
 * Hosts the state transformer and exposes it to callers through getTransformer. loadData hands the
 * transformer this fragment's container, arguments, child fragment manager and view-model scope,
 * binds its observers, then sets the two flags from "is_creator".
 */
package com.zenmerex.handsome.view.fragment.favoritedetail

import android.view.View
import androidx.lifecycle.viewModelScope
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.handsome.R

class RootFavoriteDetailFragment: BaseTabOptionSimpleFragment(), FavoriteDetailStateTransformer.TransformerProvider {
    private val transformer = FavoriteDetailStateTransformer()

    override fun getTransformer(): FavoriteDetailStateTransformer {
        return transformer
    }

    override fun loadData() {
        transformer.apply {
            // This is null if the view is not created yet, and then both visibility observers do
            // nothing.
            container = view?.findViewById(R.id.container)
            arguments = this@RootFavoriteDetailFragment.arguments
            fragmentManager = childFragmentManager
            scope = viewModel.viewModelScope
            bindObservers(this@RootFavoriteDetailFragment)
            // For example, is_creator=true gives detail false and self true, so the self fragment
            // is shown; a false or missing value shows the favorite detail.
            detailVisible.value = this@RootFavoriteDetailFragment.arguments?.getBoolean("is_creator", false) == false
            selfVisible.value = this@RootFavoriteDetailFragment.arguments?.getBoolean("is_creator", false)
        }
    }

    override fun initView(view: View) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_root_favorite_detail_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
