/*
 * Keeps upload limits, counts and a withdraw interval in @Volatile fields with built-in defaults,
 * so a write on one thread is seen by reads on other threads. handleAppConfigUploadSize overwrites
 * three of these fields from a Gson JsonObject, using keys defined in Constant.
 */
package com.galravan.mmutil

import android.util.Log

import androidx.annotation.Keep

import com.google.gson.JsonObject

@Keep
object AppConfig {

    /**
     * 单个上传图片的大小
     */
    @Volatile
    var maxSingleUploadImageSize = (100 * Constant.M_BYTES).toLong()

    /**
     * 单个上传媒体的大小
     */
    @Volatile
    var maxSingleUploadMediaSize = (200 * Constant.M_BYTES).toLong()

    /**
     * 是否显示 非wifi时的提醒？默认提醒
     */
    @Volatile
    var isShowNotWifi = true

    /**
     * 发布内容 图片个数
     */
    @Volatile
    var uploadContentPictureCount = 100

    /**
     * 裁剪次数
     */
    @Volatile
    var cropCount = 16

    /**
     * 发布动态 资源个数
     */
    @Volatile
    var uploadDynamicResCount  = 9

    @Volatile
    var withdraw_interval: Long = 120

    const val albumSlideSpeedUnWind = 3500

    /**
     * Reads the keys in this order: image size, media size, withdraw interval. A missing key is
     * skipped. A non-numeric value throws inside asLong, so later keys are not read, while fields
     * already assigned keep their new values.
     */
    fun handleAppConfigUploadSize(mConfig: JsonObject) {
        try {
            if (mConfig.has(Constant.CONFIG_UPLOAD_MAX_SIZE)) {
                maxSingleUploadImageSize = mConfig.get(Constant.CONFIG_UPLOAD_MAX_SIZE).asLong
            }
            if (mConfig.has(Constant.CONFIG_LARGE_VIDEO_MAX_UPLOAD_SIZE)) {
                maxSingleUploadMediaSize = mConfig.get(Constant.CONFIG_LARGE_VIDEO_MAX_UPLOAD_SIZE).asLong
            }
            if (mConfig.has(Constant.CONFIG_WITH_DRAW_INTERVAl)) {
                withdraw_interval = mConfig.get(Constant.CONFIG_WITH_DRAW_INTERVAl).asLong
                Log.d("withdraw_interval----",withdraw_interval.toString())
            }

        } catch (e: Exception) {
            Log.d("setUploadSize----", e.message)
        }
    }

}
