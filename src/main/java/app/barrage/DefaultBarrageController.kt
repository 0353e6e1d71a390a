/*
 * Drives a DanmakuFlameMaster view from BarrageEntity data. The constructor takes the IDanmakuView
 * out of the builder's DefaultBarrageView and sets up one shared DanmakuContext. start() prepares
 * the view with a parser over the builder's list, and addBarrage() adds live items, calling
 * start() first if the view is not prepared. AvatarCacheStuffer loads each item's avatar and
 * rewrites the item text so that AvatarSpan draws the avatar as its first character. A tap stores
 * the BaseDanmaku in entity.tag2, which hideBarrage() later reads, and the prepared callback
 * resumes playback.
 */
package app.barrage

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log

import app.image2.ImageLoader
import app.util.ResourceUtils

import com.zenmerex.adventive.R
import com.zenmerex.adventive.barrage.BarrageEntity

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.lang.ref.SoftReference
import java.util.HashMap

import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.controller.IDanmakuView
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.Danmakus
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

class DefaultBarrageController(private val builder: BarrageBuilder): BarrageControl{

    private val logTag = "IBarrageController"

    /**
     * The builder's barrageView must be a DefaultBarrageView whose attachToContainer() has already
     * run. Otherwise the cast or the lateinit read throws while the controller is being built.
     */
    private val danmakuView: IDanmakuView = (builder.barrageView as DefaultBarrageView).danmakuView

    private val danmakuContext: DanmakuContext = DanmakuContext.create()

    /**
     * The stuffer reaches the view only through a SoftReference, so its image callbacks check
     * get() before touching the view.
     */
    private val cacheStuffer: BaseCacheStuffer.Proxy = AvatarCacheStuffer(SoftReference(danmakuView))

    init {
        // Only right-to-left scrolling items get a line limit, here 4.
        val maxLinesPair = HashMap<Int, Int>()
        //不重叠最大行数
        maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 4
        val overlappingEnablePair = HashMap<Int, Boolean>()
        //禁止重叠
        overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true
        overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true

        // SpannedCacheStuffer lets the spannable avatar text render. cacheStuffer is registered as
        // its proxy, so its prepareDrawing hook sees each item.
        danmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
            .setDuplicateMergingEnabled(false)
            .setScrollSpeedFactor(1.2f)
            .setScaleTextSize(1.2f)
            .setCacheStuffer(SpannedCacheStuffer(), cacheStuffer) // 图文混排使用SpannedCacheStuffer
            .setMaximumLines(maxLinesPair)
            .preventOverlapping(overlappingEnablePair)
            .setDanmakuMargin(40)
    }

    override fun start() {
        // Each call prepares the view again with the builder's list as it stands at that moment.
        // Entities added to builder.barrages later are not parsed unless start() runs again.
        danmakuView.prepare(BarrageParser(builder.barrages), danmakuContext)
        danmakuView.setCallback(DanmakuCallback(SoftReference(this)))
        Log.e(logTag, "$this ${builder.barrageView} start")
    }

    override fun stop() {
        (danmakuView as DanmakuView).stop()
        // Clearing the seek state makes the next seekTo() count as the first call again.
        seekInitialized = false
        seekPosition = 0L
    }

    override fun release() {
        danmakuView.release()
        Log.e(logTag, "$this release")
    }

    override fun pause() {
        danmakuView.pause()
    }

    override fun resume() {
        danmakuView.resume()
    }

    override fun addBarrage(barrageEntity: BarrageEntity) {
        // Prepares the view on demand, so a barrage can be added before start() has been called.
        if (!danmakuView.isPrepared){
            start()
        }

        val danmakuContext = danmakuContext

        // 适配大小
        danmakuContext.mDanmakuFactory.notifyDispSizeChanged(danmakuContext)

        //创建弹幕
        val danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
        // 给弹幕赋值
        danmaku.text = " ${barrageEntity.content}"
        danmaku.priority = 1  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = false
        // Schedules the item 200 past the view's current time, so it enters just after the present
        // moment.
        danmaku.time = danmakuView.currentTime + 200

        danmaku.textSize = ResourceUtils.getDimensionPixelSize(R.dimen.sp_11).toFloat()
        danmaku.textColor = Color.WHITE
        danmaku.backgroundColor = Color.BLACK
        // Live items use author.avatar, while parsed items use author.avatar_thumb.
        danmaku.avatar = barrageEntity.author.avatar

        // 添加上需要展示的任意对象，便于之后处理点击事件
        danmaku.entity = barrageEntity
        // 向弹幕View中添加一条弹幕
        danmakuView.addDanmaku(danmaku)
    }

    override fun setBarrageVisible(visible: Boolean) {
        if (visible){
            danmakuView.show()
        }else{
            danmakuView.hide()
        }
        Log.e(logTag, "$this showOrHide: $visible")
    }

    override fun hideBarrage(barrageEntity: BarrageEntity) {
        // tag2 is set only by DefaultBarrageView's click listener. An entity that was never tapped
        // matches no branch, and nothing is hidden.
        when(val tag = barrageEntity.tag2){
            is BaseDanmaku -> {
                tag.isHide = true
                // Passing true re-measures the item so that the hidden flag takes effect.
                danmakuView.invalidateDanmaku(tag, true)
            }
        }
    }

    /**
     * SeekPosition主要用来处理弹幕与播放器的同步显示问题
     */
    private var seekPosition: Long = 0L
    /**
     * The first seekTo() only records the position. After that, the view is sought only when the
     * recorded position is non-zero and the new one is 0.
     */
    private var seekInitialized: Boolean = false
    /**
     * Example: seekTo(5000) just records 5000. A following seekTo(0) finds 5000 recorded and calls
     * danmakuView.seekTo(0). A further seekTo(0) finds 0 recorded and does nothing. Other
     * positions are recorded but never passed to the view.
     */
    override fun seekTo(position: Long) {
        if (seekInitialized && seekPosition != 0L){
            if (position == 0L){
                danmakuView.seekTo(position)
            }
        }
        seekPosition = position
        seekInitialized = true
    }

    /**
     * 构建Parser（设置弹幕初始内容）
     */
    private class BarrageParser(private val entities: MutableList<BarrageEntity>): BaseDanmakuParser() {
        override fun parse(): IDanmakus {
            // The list is ordered by the context's base comparator, so items play in the order
            // given by their time field.
            val danmakus = Danmakus(0, false, mContext.baseComparator)
            for (barrage in entities){
                // Every entity becomes a right-to-left scrolling item timed at its start_time,
                // with priority 0.
                val item = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, mContext)
                item.time = barrage.start_time.toLong()
                item.text = " ${barrage.content}"
                item.userHash = barrage.author.uid

                item.textSize = ResourceUtils.getDimensionPixelSize(R.dimen.sp_11).toFloat()
                item.flags = mContext.mGlobalFlagValues
                item.padding = 5
                item.avatar = barrage.author.avatar_thumb
                item.priority = 0
                item.setTimer(mTimer)
                item.isLive = false

                //弹幕文字颜色
                item.textColor = Color.WHITE
                // A transparent backGroupColor leaves the item's background at its default.
                if (barrage.backGroupColor != Color.TRANSPARENT){
                    //弹幕背景颜色
                    item.backgroundColor = barrage.backGroupColor
                }
                // Attaching the entity lets the click listener map a tapped item back to its
                // BarrageEntity.
                item.entity = barrage

                danmakus.addItem(item)
            }
            return danmakus
        }
    }

    /**
     * 头像处理相关
     */
    class AvatarCacheStuffer(val viewRef: SoftReference<IDanmakuView>): BaseCacheStuffer.Proxy(){

        override fun prepareDrawing(danmaku: BaseDanmaku, fromWorkerThread: Boolean) {
            if (danmaku.avatar.isEmpty() || viewRef.get() == null){
                //弹幕没有头像或View已回收，不进行处理
                return
            }

            val danmakuView = viewRef.get()!!
            // The avatar is cropped to a circle and drawn at dp_18 square. onStart and
            // onLoadFailed show the default avatar, onResourceReady shows the loaded image, and
            // onLoadCleared shows the placeholder. Each callback rebuilds the text and invalidates
            // the item.
            ImageLoader.with(danmakuView.view)
                .load(danmaku.avatar)
                .placeholder(R.drawable.meteor_avatar_default)
                .transform(CircleCrop())
                .into(object : CustomTarget<Drawable>(){
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        resource.setBounds(0, 0,
                            ResourceUtils.getDimensionPixelSize(R.dimen.dp_18), ResourceUtils.getDimensionPixelSize(
                                R.dimen.dp_18))
                        // The text is taken from toString(), and buildSpannable trims it. So
                        // repeated callbacks do not pile up leading spaces: "  hi" becomes "hi",
                        // which becomes "  hi" again.
                        val spannableStringBuilder = buildSpannable(danmaku.text.toString(), resource)
                        danmaku.text = spannableStringBuilder
                        viewRef.get()?.invalidateDanmaku(danmaku, true)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        val drawable = ResourceUtils.getDrawable(R.drawable.meteor_avatar_default)
                        drawable?.setBounds(0, 0,
                            ResourceUtils.getDimensionPixelSize(R.dimen.dp_18), ResourceUtils.getDimensionPixelSize(
                                R.dimen.dp_18))
                        val spannableStringBuilder = buildSpannable(danmaku.text.toString(), drawable!!)
                        danmaku.text = spannableStringBuilder
                        viewRef.get()?.invalidateDanmaku(danmaku, true)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        placeholder?.setBounds(0, 0,
                            ResourceUtils.getDimensionPixelSize(R.dimen.dp_18), ResourceUtils.getDimensionPixelSize(
                                R.dimen.dp_18))
                        val spannableStringBuilder = buildSpannable(danmaku.text.toString(), placeholder!!)
                        danmaku.text = spannableStringBuilder
                        viewRef.get()?.invalidateDanmaku(danmaku, true)
                    }

                    override fun onStart() {
                        super.onStart()
                        val drawable = ResourceUtils.getDrawable(R.drawable.meteor_avatar_default)
                        drawable?.setBounds(0, 0,
                            ResourceUtils.getDimensionPixelSize(R.dimen.dp_18), ResourceUtils.getDimensionPixelSize(
                                R.dimen.dp_18))
                        val spannableStringBuilder = buildSpannable(danmaku.text.toString(), drawable!!)
                        danmaku.text = spannableStringBuilder
                        viewRef.get()?.invalidateDanmaku(danmaku, true)
                    }
                })
        }

        override fun releaseResource(danmaku: BaseDanmaku) {
        }

       /**
        * Builds two spaces followed by the trimmed text, and puts the avatar span on the first
        * space. For example, " hi" becomes "  hi", with the image on index 0 and the second space
        * separating it from "hi".
        */
       private fun buildSpannable(text: String, drawable: Drawable): SpannableStringBuilder{
           val stringBuilder = SpannableStringBuilder()

           val avatarSpan = AvatarSpan(drawable)
           stringBuilder.append("  ")
           stringBuilder.append(text.trim())
           stringBuilder.setSpan(avatarSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

           return stringBuilder
        }

    }

    /**
     * 绘制
     */
    private class AvatarSpan(avatarDrawable: Drawable): ImageSpan(avatarDrawable){

        /**
         * Centers the avatar on the text's glyph box instead of resting it on the baseline.
         */
        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val drawable = drawable

            val fontMetricsInt = paint.fontMetricsInt
            // Midpoint of the glyph box minus half the drawable's height, using integer division.
            // Example: y=100, ascent=-30, descent=8 gives (200-22)/2=89. With bounds.bottom=36
            // this gives 71, so the image spans 71 to 107 around 89.
            val transY = (y + y + fontMetricsInt.descent + fontMetricsInt.ascent) / 2 - drawable.bounds.bottom / 2

            canvas.apply {
                // save() and restore() keep the translation from moving whatever the canvas draws
                // after the span.
                save()
                translate(x, transY.toFloat())
                drawable.draw(this)
                restore()
            }
        }

    }

    /**
     * 弹幕后续操作
     */
    private class DanmakuCallback(private val controllerRef: SoftReference<DefaultBarrageController>): DrawHandler.Callback{

        override fun updateTimer(timer: DanmakuTimer?) {

        }

        override fun danmakuShown(danmaku: BaseDanmaku?) {

        }

        override fun drawingFinished() {

        }

        /**
         * Playback starts by resuming once preparation finishes. Because the controller is held
         * through a SoftReference, this call does nothing if the controller has been collected.
         */
        override fun prepared() {
            controllerRef.get()?.resume()
        }

    }

}
