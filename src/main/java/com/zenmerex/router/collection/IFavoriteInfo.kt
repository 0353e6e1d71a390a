/*
 * Router protocol whose only call, start, takes an id.
 */
package com.zenmerex.router.collection

import com.zenmerex.router.IProtocol

interface IFavoriteInfo : IProtocol {
    fun start(id: String)
}
