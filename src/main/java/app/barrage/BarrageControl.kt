/*
 * Playback-style operations on an on-screen barrage. BarrageBuilder.build() returns them, backed
 * by DefaultBarrageController.
 */
package app.barrage

import com.zenmerex.adventive.barrage.BarrageEntity

interface BarrageControl {

    fun start()

    fun stop()

    fun release()

    fun pause()

    fun resume()

    fun addBarrage(barrageEntity: BarrageEntity)

    fun seekTo(position: Long)

    fun setBarrageVisible(visible: Boolean)

    fun hideBarrage(barrageEntity: BarrageEntity)
}
