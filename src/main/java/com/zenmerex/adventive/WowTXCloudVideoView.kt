/*
 * Subclasses TXCloudVideoView, built from a Context, with onLayout passing straight through to the
 * parent.
 */
package com.zenmerex.adventive

import android.content.Context
import com.tencent.rtmp.ui.TXCloudVideoView

class WowTXCloudVideoView(context: Context) : TXCloudVideoView(context) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

}
