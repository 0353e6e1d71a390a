/*
 * Builds one image card in a feed grid. onBind sizes the cover from the item's width/height ratio
 * and the column count, loads it, and fills the text, duration, topic and GIF views. It then lets
 * extraBinder adjust visibility, wraps whatever click listener the card already has in a
 * ClickWrapper, and finally calls onBound. A show event is recorded from onViewAttached and a
 * click event inside ClickWrapper. Every step writes to the data binding held by FeedHolder, which
 * FeedHolderFactory creates.
 */
package app.chat.switchmap

import android.util.Log
import android.view.View
import androidx.databinding.DataBindingUtil
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.router.content.Lists
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.scheme.SchemeDispatcher
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R
import app.analytics.GrowingIoHelper
import app.image2.GlideLoadLogger
import app.image2.ImageLoader
import app.layout.binding.ItemHomePictureBinding as ContentCardBinding
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.util.DateUtils2
import app.util.ResourceUtils
import unnamed.setRoundedCorners
import unnamed.setSize
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.math.max
import kotlin.math.min

/**
 * 内容卡片Item
 *
 */
class ContentCardItem(
    var item: Lists?, var columns: Int = 2,
    var spacing: Int = ResourceUtils.getDimensionPixelSize(R.dimen.dp_15),
    var sourcePage: String? = "", var onBound: ((ContentCardItem.FeedHolder, Lists?) -> Unit)? = null
) : BaseCellModel<ContentCardItem.FeedHolder>() {
    /**
     * Runs near the end of onBind, after the default setup, so its visibility changes win. The
     * default HidingBinder hides the watch count, watch icon and topic button. Null leaves them as
     * onBind set them.
     */
    var extraBinder: ItemBinder<FeedHolder, Lists?>? = HidingBinder()

    /**
     * Clamp bounds for the cover ratio, so a card's height stays between 0.75 and 1.33 times its
     * width.
     */
    var minAspect = 3f / 4f
    var maxAspect = 4f / 3f

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<FeedHolder> {
        return FeedHolderFactory
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_home_picture
    }

    class FeedHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding: ContentCardBinding = DataBindingUtil.bind(itemView)!!
    }

    override fun onViewAttached(holder: FeedHolder) {
        super.onViewAttached(holder)
        trackShow()
    }

    override fun onBind(holder: FeedHolder) {
        super.onBind(holder)
        holder.binding.itemPictureIv.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6))
        val width = item!!.width
        val height = item!!.height

        // 根据宽高比调整图片尺寸
        val aspectRatio = min(max(width.toFloat() / height, minAspect), maxAspect)

        // Example: a 1080x1920 cover gives 0.5625, which is raised to minAspect 0.75. With a 1080
        // px screen, 45 px spacing and 2 columns, the card is (1080-45)/2 = 517.5 px wide and
        // 517.5/0.75 = 690 px tall. A zero height with a positive width divides to infinity and
        // clamps to maxAspect.
        val itemWidth = (1f * ResourceUtils.getScreenWidth() - spacing) / columns
        val itemHeight = itemWidth / aspectRatio
        holder.binding.itemPictureIv.setSize(1f * -1, itemHeight)
        // The image is decoded at 70% of the card's truncated pixel size. The grey placeholder
        // shows until it loads.
        ImageLoader.with(holder.itemView)
            .asDrawable()
            .load(item?.cover_url)
            .override((itemWidth.toInt() * 0.7f).toInt(), (itemHeight.toInt() * 0.7f).toInt())
            .listener(GlideLoadLogger())
            .placeholder(R.drawable.bg_d8d8d8)
            .into(holder.binding.itemPictureIv)

        holder.binding.contentTv.text = item?.description
        holder.binding.contentTv.visibility =
            if (columns > 2) {
                View.GONE
            } else {
                if (item?.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

        if (item!!.content_type == 2) {
            holder.binding.videoDurationTv.text =
                DateUtils2.formatElapsed((item!!.duration * 1000).toLong())
        }

        // The last of these three assignments decides the final state: the duration shows only for
        // content_type 2, whatever the column count.
        holder.binding.videoDurationTv.visibility =
            if (item!!.content_type == 2) View.VISIBLE else View.GONE
        holder.binding.videoDurationTv.visibility = if (columns == 4) View.GONE else View.VISIBLE
        holder.binding.videoDurationTv.visibility = if (item!!.content_type == 2) View.VISIBLE else View.GONE

        // Only the first topic is used. A click opens its details from the activity IActivityOwner
        // reports as current, and does nothing if there is none.
        if (!item?.topics.isNullOrEmpty()) {
            holder.binding.topicBtn.text = "#" + item?.topics?.firstOrNull()?.title
            holder.binding.topicBtn.setOnClickListener {
                loadServer(IActivityOwner::class.java).curActivity()?.get()?.let {
                    TopicDetailsCommonActivity.startTopicDetails(
                        it,
                        item?.topics?.firstOrNull()?.topic_id
                    )
                }
            }
        }
        // Net result: 10 dp bottom padding only when the description is non-empty and columns is
        // not 4; otherwise no padding.
        holder.itemView.setPadding(0, 0, 0, 0)
        if (item?.description.isNullOrEmpty()) {
            holder.itemView.setPadding(0, 0, 0, 0)
        } else {
            holder.itemView.setPadding(0, 0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.dp_10))
        }

        if (columns == 4) {
            holder.itemView.setPadding(0, 0, 0, 0)
        }

        holder.binding.gifMarkTv.visibility = if (item?.isGif() == true) View.VISIBLE else View.GONE

        if (!item?.action.isNullOrEmpty()) {
            GrowingIoHelper.sendCustomEvent("op_recommend_show", mapOf("op_recommend_id" to item!!.id))
        }
        extraBinder?.bind(holder, item)
        // This can only wrap a listener that is already set. A listener added later in onBound is
        // wrapped only on a later bind.
        hookClickListener(holder.itemView, item)
        onBound?.invoke(holder, item)
    }

    override fun onUnbind(holder: FeedHolder) {
        super.onUnbind(holder)
    }

    /**
     * A null sourcePage skips recording, but the default empty string still records.
     */
    fun trackShow() {
        sourcePage?.let {
            BuriedPointULManager.recordAction(
                "content_show", it,
                item?.id, item?.trace_info
            )
        }
    }

    /**
     * Reaches View's hidden listener holder by reflection and replaces its click listener with a
     * ClickWrapper for this item. A null view, a card with no click listener (the non-null cast
     * throws), or any reflection failure is caught and only logged, and the click behaviour stays
     * as it was.
     */
    fun hookClickListener(view: View?, item: Lists?) {
        try {
            val getListenerInfoMethod: Method =
                View::class.java.getDeclaredMethod("getListenerInfo")
            getListenerInfoMethod.isAccessible = true
            val mListenerInfo: Any = getListenerInfoMethod.invoke(view)
            val mOnClickListenerField: Field =
                Class.forName("android.view.View\$ListenerInfo").getDeclaredField("mOnClickListener")
            mOnClickListenerField.isAccessible = true
            val mOnClickListener: View.OnClickListener =
                mOnClickListenerField.get(mListenerInfo) as View.OnClickListener
            // 避免重复包装已替换的点击监听
            val realClickListener =
                if (mOnClickListener is ClickWrapper) mOnClickListener.realClick else mOnClickListener
            // A recycled holder thus ends up with one wrapper carrying the newly bound item, not a
            // chain of wrappers holding stale items.
            mOnClickListenerField.set(mListenerInfo, ClickWrapper(realClickListener,  item))
        } catch (e: Exception) {
            Log.d("LOGCAT", "hook clickListener failed!", e)
        }
    }

    /**
     * With a non-empty action, the scheme is dispatched instead of the original listener;
     * otherwise the original listener runs. Either way a content_click event is recorded with an
     * empty source page.
     */
    class ClickWrapper(var realClick:View.OnClickListener, var item: Lists?) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (item?.action.isNullOrEmpty()) {
                realClick.onClick(v)
            } else {
                SchemeDispatcher.dispatch(item?.action ?: "")
                GrowingIoHelper.sendCustomEvent("op_recommend_click", mapOf("op_recommend_id" to item!!.id))
            }
            BuriedPointULManager.recordAction("content_click", "", item?.id, item?.trace_info)
        }
    }
}
