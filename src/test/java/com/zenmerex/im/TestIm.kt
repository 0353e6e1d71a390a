package com.zenmerex.im

import android.app.Application
import com.zenmerex.handsome.TestBackend
import com.zenmerex.im.model.singleton.ImUserInfo
import com.zenmerex.router.ServerFinder
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.im.IIm
import com.zenmerex.router.loadServer
import org.robolectric.RuntimeEnvironment

/** Signing in to the IM for tests, the way the app does once a user is logged in. */
object TestIm {
    private var startedIn: Application? = null

    /**
     * What the Application does for the messaging module (its consent-gated part once a test),
     * then the IM sign-in of user, who must be the logged-in user.
     */
    fun signIn(user: UserLiteModel): IIm {
        val app = RuntimeEnvironment.getApplication()
        val im = loadServer(IIm::class.java)
        if (startedIn !== app) {
            (ServerFinder.load(IIm::class.java).first() as ImInitializer).coldStartForUserAgreement(app)
            startedIn = app
        }
        val before = ImUserInfo.token
        im.handleImToken(true)
        TestBackend.waitUntil("the IM sign-in of ${user.uid}") { ImUserInfo.userId == user.uid && ImUserInfo.token != before }
        return im
    }
}
