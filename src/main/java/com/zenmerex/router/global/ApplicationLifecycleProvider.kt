package com.zenmerex.router.global

import android.app.Application
import com.zenmerex.router.IProtocol

/**
 * The app's lifecycle as the modules see it. The application calls it through loadServer, so
 * every registered module hears each event, the higher priorities first.
 */
interface ApplicationLifecycleProvider : IProtocol {
    /**
     * Every start of the process.
     */
    fun coldStart(application: Application)

    /**
     * Once the user has accepted the agreement, in this run or an earlier one.
     */
    fun coldStartForUserAgreement(application: Application)

    /**
     * Every launch of the welcome screen after the first one in this process.
     */
    fun hotStart(application: Application)

    fun enterForeground()

    fun enterBackground()
}
