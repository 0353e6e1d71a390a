/*
 * Extends IProtocol with one call that opens search for a given keyword.
 */
package com.zenmerex.router.search

import com.zenmerex.router.IProtocol

interface ISearch : IProtocol {
    fun goSearchActivity(keyword: String)
}
