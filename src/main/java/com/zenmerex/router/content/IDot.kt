/*
 * Declares one entry point, gioDot, which takes a boolean flag.
 */
package com.zenmerex.router.content

import com.zenmerex.router.IProtocol

interface IDot : IProtocol {
    fun gioDot(value: Boolean)
}
