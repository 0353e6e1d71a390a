/*
 * Sends a block request to a headless BlockTaskFragment that lives in the current activity under a
 * fixed tag. handleBlock reuses an existing fragment with that tag or adds a new one, registers
 * its removal for when the activity is destroyed, and then hands it the option, nickname and
 * target id.
 */
package com.zenmerex.share.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.f.BlockTaskFragment

class BlockHelper {
    companion object {
        private const val tag = "handsome.block"

        fun getTag(): String {
            return tag
        }

        fun handleBlock(option: String, nickname: String?, targetId: String) {
            val owner = loadServer(this, IActivityOwner::class.java)
            val activity = owner.curActivity()?.get()
            val fragment = activity?.let {
                // The tag lookup means repeated calls in one activity reach the same fragment and
                // do not add another one each time.
                it.supportFragmentManager.findFragmentByTag(getTag()) ?: run {
                    val fragment = BlockTaskFragment()
                    activity.supportFragmentManager.beginTransaction().add(fragment, getTag()).commitAllowingStateLoss()
                    return@run fragment
                }
            }
            // With no current activity, fragment is null, no observer is added and the when below
            // matches nothing, so the call has no effect.
            activity?.lifecycle?.addObserver(LifecycleEventObserver { source, event ->
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> activity.supportFragmentManager.beginTransaction().remove(fragment!!).commitAllowingStateLoss()
                    else -> {}
                }
            })
            // The type check also skips any fragment of another class that happens to use the same
            // tag.
            when (fragment) {
                is BlockTaskFragment -> fragment.setBlockArguments(option, nickname, targetId)
            }
        }
    }
}
