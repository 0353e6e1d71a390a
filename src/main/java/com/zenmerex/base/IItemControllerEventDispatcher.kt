/*
 * Contract, extending IProtocol, for attaching event dispatch to a list fragment's RecyclerView.
 */
package com.zenmerex.base

import androidx.recyclerview.widget.RecyclerView
import com.zenmerex.router.IProtocol

interface IItemControllerEventDispatcher : IProtocol {
    fun attach(recyclerView: RecyclerView, fragment: BaseTabOptionListFragment)
}
