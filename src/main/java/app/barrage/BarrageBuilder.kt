/*
 * Holds the initial barrages and the target view. barrageView must be set before build(), which
 * reads it at once.
 */
package app.barrage

import com.zenmerex.adventive.barrage.BarrageEntity

class BarrageBuilder {

    var barrages: MutableList<BarrageEntity> = mutableListOf()

    lateinit var barrageView: BarrageView

    fun build(): BarrageControl{
        return DefaultBarrageController(this)
    }

}
