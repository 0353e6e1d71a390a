/*
 * Plugs the discover module into module startup at low priority and registers itself as the
 * IDiscover service. Its two entry points open a collect activity and a featured-video page.
 */
package com.zenmerex.discover

import android.app.Application
import com.zenmerex.discover.view.a.CloudCollectActivity
import com.zenmerex.discover.view.fragment.SiftVideoFragment
import com.zenmerex.router.MoudlePriority
import com.zenmerex.router.registeServer
import com.zenmerex.router.discover.IDiscover
import com.zenmerex.router.global.MoudleInitiator

class DiscoverInitializer : MoudleInitiator(), IDiscover {


    override fun coldStart(application: Application) {
        super.coldStart(application)
        // Registration happens only in coldStart, so IDiscover lookups depend on this running
        // first.
        registeServer<IDiscover>(IDiscover::class.java, this)
    }

    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)
    }

    override fun priority(): MoudlePriority {
        return MoudlePriority.LOW
    }

    override fun startCloudCollect() {
        CloudCollectActivity.start()
    }

    override fun startFeaturedVideos() {
        SiftVideoFragment.startFeatureVideoPage()
    }
}
