package com.zenmerex.im.view.fragment

import androidx.lifecycle.Observer
import app.util.PageConfig
import com.galravan.photonim.imbase.session.SessionData

/**
 * Forwards each list exactly as received, null included, without any filtering.
 */
object SessionListRefreshObserver : Observer<List<SessionData>> {
    override fun onChanged(t: List<SessionData>?) {
        PageConfig.refreshSessions(t)
    }
}
