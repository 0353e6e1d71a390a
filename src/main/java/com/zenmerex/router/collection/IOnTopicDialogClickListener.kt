/*
 * Callback that receives a clicked position and a SelTopicInfo, which may be null.
 */
package com.zenmerex.router.collection

/**
 * 话题弹窗点击回调
 */

interface IOnTopicDialogClickListener {
    fun onTopicDialogClick(position: Int, info: SelTopicInfo?)
}
