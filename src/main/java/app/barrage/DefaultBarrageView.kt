/*
 * Owns the danmaku widget that DefaultBarrageController drives. attachToContainer() finds an
 * existing DanmakuView in a container or adds a full-size one. setOnBarrageClick() passes taps on
 * to a BarrageEntity callback. Both the controller and setOnBarrageClick() read the lateinit
 * danmakuView, so attachToContainer() must run first.
 */
package app.barrage

import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams

import com.zenmerex.adventive.R
import com.zenmerex.adventive.barrage.BarrageEntity

import app.util.ResourceUtils

import master.flame.danmaku.controller.IDanmakuView
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.ui.widget.DanmakuView

class DefaultBarrageView : BarrageView {

    //默认弹幕专用弹幕展示View
    lateinit var danmakuView: IDanmakuView

    /**
     * Adds at most one DanmakuView per container. If the container already has one, this assigns
     * that view to danmakuView and returns.
     */
    fun attachToContainer(container: ViewGroup){
        for (index in 0 until container.childCount){
            val view = container.getChildAt(index)
            if (view is DanmakuView){
                danmakuView = view
                return
            }
        }

        // The new view fills the container but starts dp_108 below its top edge.
        danmakuView = DanmakuView(container.context)
        val childView = danmakuView.view
        val m = MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT)
        m.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_108)
        container.addView(childView, m)
    }

    fun setOnBarrageClick(block: (BarrageEntity)->Unit){
        danmakuView.setOnDanmakuClickListener(DanmakuClickListener(block))
    }

    private class DanmakuClickListener(val block: (BarrageEntity)->Unit): IDanmakuView.OnDanmakuClickListener{
        override fun onDanmakuClick(danmakus: IDanmakus?): Boolean {
            // Only the first item in the tapped set is used. Storing that BaseDanmaku in tag2 is
            // what lets hideBarrage() find it later.
            val entity = danmakus!!.first().entity
            if (entity is BarrageEntity){
                entity.tag2 = danmakus.first()
                block.invoke(entity)
            }
            return false
        }

        override fun onDanmakuLongClick(danmakus: IDanmakus?): Boolean {
            return false
        }

        override fun onViewClick(view: IDanmakuView?): Boolean {
            return false
        }

    }

}
