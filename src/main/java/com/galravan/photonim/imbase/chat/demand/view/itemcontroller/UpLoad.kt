/*
 * Holds an upload's state and progress, both mutable, starting at UpLoadState.defaultState() and
 * 0.
 */
package com.galravan.photonim.imbase.chat.demand.view.itemcontroller

import androidx.annotation.Keep

import photon.im.base.chat.demand.upload.state.util.UpLoadState

@Keep
data class UpLoad(var state: Int = UpLoadState.defaultState() ,var progress: Int = 0 )
