package com.zenmerex.router.global

import android.app.Application

/**
 * Base of the module initializers: each hook does nothing until a module overrides it.
 */
abstract class MoudleInitiator : ApplicationLifecycleProvider {
    override fun coldStart(application: Application) {}

    override fun coldStartForUserAgreement(application: Application) {}

    override fun hotStart(application: Application) {}

    override fun enterForeground() {}

    override fun enterBackground() {}
}
