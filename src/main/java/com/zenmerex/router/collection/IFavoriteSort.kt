/*
 * Router protocol with a single call, doSort, which takes no arguments.
 */
package com.zenmerex.router.collection

import com.zenmerex.router.IProtocol

interface IFavoriteSort : IProtocol {
    fun doSort()
}
