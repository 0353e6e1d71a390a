package com.zenmerex

import com.zenmerex.base.BaseTabOptionFragment

/**
 * Fixes the base fragment's type argument to Any.
 */
abstract class BaseTabOptionSimpleFragment : BaseTabOptionFragment<Any>() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
