package com.zenmerex.router.h5

import com.zenmerex.router.IProtocol

/**
 * Opens web pages inside the app.
 */
interface IH5Start : IProtocol {
    fun startH5Info(loadUrl: String)

    fun startH5Info(loadUrl: String, isNeedShowLoading: Boolean)

    /**
     * Opens a page the server names (inviteCode, custom, not_interest, ...); url is sent for the
     * custom page.
     */
    fun startH5Info(page: String, url: String?)

    /**
     * Opens the page once the user is logged in.
     */
    fun startH5OfLogin(loadUrl: String)
}
