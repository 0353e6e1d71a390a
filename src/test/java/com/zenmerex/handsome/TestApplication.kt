package com.zenmerex.handsome

import android.app.Application
import app.util.ClickThrottle
import com.galravan.photon.im.PhotonIMClient
import com.zenmerex.router.IProtocol
import com.zenmerex.router.ServerFinder

/**
 * The Application of every test (robolectric.properties): starts the app as a new process would,
 * pointed at the backend stand-in.
 */
class TestApplication : Application() {
    override fun onCreate() {
        freshProcess()
        TestBackend.pointAppAt(this)
        super.onCreate()
    }

    /**
     * Robolectric makes a new Application for each test but keeps the app's classes loaded: drop the
     * services that the previous test's run registered, its IM session and its last tap.
     */
    private fun freshProcess() {
        ServerFinder::class.java.getDeclaredField("registry").apply { isAccessible = true }
            .set(ServerFinder, mutableMapOf<Class<*>, MutableList<IProtocol>>())
        // the IM client is one per process: the previous test's session stops
        PhotonIMClient.getInstance().apply { logout(); detachUserId(); setPhotonIMStateListener(null); setPhotonIMReceiveListener(null) }
        // Robolectric's clock starts again with each test: the last tap of the previous test is forgotten.
        ClickThrottle::class.java.getDeclaredField("lastAccepted").apply { isAccessible = true }.setLong(null, -500L)
    }
}
