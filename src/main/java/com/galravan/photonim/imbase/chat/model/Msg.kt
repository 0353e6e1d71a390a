/*
 * Describes one chat message by its id, time, fr, to and userId values, its mention list and type,
 * and a nested Data payload.
 */
package com.galravan.photonim.imbase.chat.model

import androidx.annotation.Keep

@Keep
data class Msg(
    var appId: String,
    var atList: List<String>,
    var atType: Int,
    var clientType: String,
    var `data`: Data,
    var extra: List<Any>,
    var fr: String,
    var fromDeviceId: String,
    var groupUserIds: Any,
    var id: String,
    var interExtra: Any,
    var lt: String,
    var lv: Int,
    var messageType: String,
    var oriClientType: Any,
    var sendMod: Any,
    var sendToFrom: Boolean,
    var server: Boolean,
    var time: Long,
    var to: String,
    var userId: String
)
