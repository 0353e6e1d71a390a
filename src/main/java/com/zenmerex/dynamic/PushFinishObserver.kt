/*
 * Sends a "dynamicPushFinish" event to JS once an observed progress equals exactly 100.
 */
package com.zenmerex.dynamic

import androidx.lifecycle.Observer

object PushFinishObserver : Observer<Float>{
    override fun onChanged(f: Float?) {

        if(f==100f)
        {
            SquareFragment.sendEvent("dynamicPushFinish", "")

        }
    }

}
