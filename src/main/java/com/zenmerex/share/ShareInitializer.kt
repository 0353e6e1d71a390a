/*
 * A low-priority module initializer that registers itself as both the share-router and the block
 * service during cold start. It keeps one LiveData for block state and one for share results and
 * returns those same objects on every call, so all observers and posters share them.
 */
package com.zenmerex.share

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zenmerex.router.MoudlePriority
import com.zenmerex.router.global.MoudleInitiator
import com.zenmerex.router.registeServer
import com.zenmerex.router.share.IBlock
import com.zenmerex.router.share.IShareRouter
import com.zenmerex.router.share.ShareResultInfo

class ShareInitializer : MoudleInitiator(), IShareRouter, IBlock {
    private var blockStateData = MutableLiveData<String>()
    private var sharePlatformData = MutableLiveData<ShareResultInfo>()

    override fun priority() = MoudlePriority.LOW
    override fun blockStateLiveData() = blockStateData


    override fun coldStart(application: Application) {
        super.coldStart(application)
        registeServer(this, IShareRouter::class.java, this)
        registeServer(this, IBlock::class.java, this)
    }

    /**
     * Adds nothing beyond the superclass call and registers no services.
     */
    override fun coldStartForUserAgreement(application: Application) {
        super.coldStartForUserAgreement(application)
    }


    override fun sharePlatform(): MutableLiveData<ShareResultInfo> {
        return sharePlatformData
    }

}
