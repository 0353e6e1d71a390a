package com.zenmerex.im.view.fragment

import androidx.lifecycle.Observer
import app.util.PageConfig
import com.galravan.photonim.imbase.session.SessionData

/**
 * 会话列表 观察者1
 */
object SessionListReloadObserver : Observer<List<SessionData>> {

    /**
     * Same forwarding as SessionListRefreshObserver; a null list is passed on unchanged.
     */
    override fun onChanged(t: List<SessionData>?) {
        PageConfig.refreshSessions(t)
    }
}
