/*
 * Saves a bitmap to a file path, and can pass on share settings, by handing the work to a UI-less
 * SaveImageFragment attached to the currently visible activity. The fragment is found or added
 * under a fixed tag, so repeated calls reuse one instance. An observer on the activity's lifecycle
 * removes it when the activity is destroyed. If no visible activity is available, the call does
 * nothing.
 */
package com.zenmerex.share.helper

import android.graphics.Bitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.zenmerex.share.mvvm.view.f.SaveImageFragment
import app.util.ClickThrottle as ClickUtils

class SaveMultiMediaHelper {
    companion object {
        /**
         * Locks on the companion object, so concurrent callers run one at a time.
         */
        @Synchronized
        fun saveImage(bitmap: Bitmap?, filePath:String?,shouldShare:Boolean? = false,shareType:Int? = 0) {
            // Rapid repeat calls are dropped here, before any fragment work.
            if (ClickUtils.isFastClick()) return
            val activitRef = loadServer(IActivityOwner::class.java).curVisibleActivity()
            activitRef?.get()?.let { activity ->
                //借助无界面的fragment完成图片保存
                var fragment = activity.supportFragmentManager.findFragmentByTag("handsome.save")
                if (fragment == null) {
                    fragment = SaveImageFragment()
                    activity.supportFragmentManager.beginTransaction()
                        .add(fragment, "handsome.save")
                        .commitAllowingStateLoss()
                }
                // Registered on every call that reaches this point, with the fragment captured
                // non-null; on ON_DESTROY it detaches that fragment from the activity.
                activity.lifecycle.addObserver(LifecycleEventObserver { source, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        activity.supportFragmentManager.beginTransaction().remove(fragment!!)
                            .commitAllowingStateLoss()
                    }
                })
                // findFragmentByTag returns a plain Fragment, so parameters are only passed when
                // the tagged fragment really is a SaveImageFragment.
                if(fragment is SaveImageFragment){
                    fragment.setSaveParams(bitmap,filePath,shouldShare,shareType)
                }
            }
        }
    }
}
