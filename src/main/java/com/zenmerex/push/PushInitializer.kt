/*
 * Reacts to app foreground and background changes as a low-priority module initializer. Going to
 * foreground logs the event and turns PushManager debug mode on. Going to background logs the
 * event, flushes any pending buried-point data, and turns debug mode off. Cold start after the
 * user agreement does nothing.
 */
package com.zenmerex.push

import android.app.Application
import app.navigation.ActivityUtils
import push.manager.PushManager
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.router.MoudlePriority
import com.zenmerex.router.global.MoudleInitiator

class PushInitializer : MoudleInitiator() {
    override fun priority(): MoudlePriority {
        return MoudlePriority.LOW
    }

    override fun enterForeground() {
        super.enterForeground()
        ActivityUtils.logObject("enterForeground")
        PushManager.setDebugMode(true)
    }

    override fun enterBackground() {
        super.enterBackground()
        ActivityUtils.logObject("enterBackground")
        BuriedPointULManager.flushIfAny()
        PushManager.setDebugMode(false)
    }

    override fun coldStartForUserAgreement(application: Application) {

    }

}
