package com.zenmerex

import app.list.BaseResultViewModel
import com.zenmerex.base.BaseTabOptionFragment

/**
 * Fixes the base fragment's view model to the plain BaseResultViewModel.
 */
abstract class BaseTabOptionSimpleFragment : BaseTabOptionFragment<BaseResultViewModel<Any>>() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
