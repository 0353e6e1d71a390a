/*
 * Declares a router protocol for starting the welcome flow, optionally from a URL.
 */
package com.zenmerex.router.wel

import com.zenmerex.router.IProtocol

interface IWelcome : IProtocol {
    fun startWelCome()
    fun startWelCome(url: String)

}
