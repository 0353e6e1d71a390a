/*
 * Declares a single hook for fetching the app's configuration.
 */
package com.zenmerex.router.config

interface IAppConfig {

    fun fetchAppConfig()

}
