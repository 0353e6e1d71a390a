/*
 * Binds one HomeApi.Container into a recycled feed card. onBind first fills the header by
 * container type, then hides every media slot and overlay, then shows and loads only the slots
 * that match the number of contents: one large image or video, or a grid of two to four with "+N"
 * overlays. Click handlers open detail or list activities and record analytics actions through
 * BuriedPointULManager. onBind keeps the bound holder for the ExposureTracker callbacks, which
 * pause a playing video by tapping the play button in code. Cover loads create pooled size
 * determiners, and onUnbind resets them and stops the holder's player.
 */
package app.chat.switchmap

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.chat.switchmap.ExposureTracker as PlayerControl
import app.chat.switchmap.ExposureTracker.ExposureState as PlayState
import app.image2.PlayerFactory
import app.image2.VideoPlayer
import app.list.BaseCellModel
import app.navigation.ActivityUtils
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.ui.sizing.CementSizeDeterminer
import app.util.ResourceUtils
import app.util.logTag
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.handsome.model.HomeApi
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.activity.TopicDetailsCommonActivity
import com.zenmerex.handsome.view.activity.UserDetailActivity
import com.zenmerex.handsome.view.fragment.AttentionContentsActivity
import com.zenmerex.router.content.Lists
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.yalantis.ucrop.R
import java.text.SimpleDateFormat
import unnamed.setRoundedCorners
import unnamed.setSize
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone
import kotlin.math.min

/**
 * Implements ExposureTracker under its import alias PlayerControl, and its ExposureState is called
 * PlayState throughout this class.
 */
class ContentCardAdapter(var container: HomeApi.Container?) : BaseCellModel<ContentCardAdapter.ContentHolder>(),
    PlayerControl {

    override fun getLayoutRes(): Int {
        return R.layout.home_content_item_cell_view
    }

    /**
     * Every model of this type shares the one HolderCreator instance, which wraps the inflated
     * layout in a ContentHolder.
     */
    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ContentHolder> {
        return HolderCreator.instance
    }

    /**
     * Holds one determiner for each loadCover call made while bound; onUnbind resets them and
     * empties the pool.
     */
    private val sizeDeterminerPool = SizeDeterminerPool()
    /**
     * A duration is formatted by treating its milliseconds as an instant after the epoch. The UTC
     * zone keeps the device's offset out of the minutes, so 75 seconds becomes 75000 ms and prints
     * "01:15".
     */
    private val durationFormat = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Set by onBind and read by the exposure callbacks, which act on this holder's player and play
     * button.
     */
    var boundHolder: ContentHolder? = null
    /**
     * The layout position at the last bind; it is only used in the pause and resume log lines.
     */
    var boundPosition: Int = 0

    /**
     * 埋点
     */
    fun trackContentShow() {
        // Records a single show action for the first entry only, and only when the container and
        // its content list exist and the list is not empty; a null first entry still records, with
        // a null id and trace info.
        container?.apply {
            contents?.apply {
                if (isNotEmpty()) {
                    val content = this[0]
                    BuriedPointULManager.recordAction("content_show", "", content?.id, content?.trace_info)
                }
            }
        }
    }

    fun trackContentClick(contents: List<Lists?>, index: Int) {
        // Records nothing for an empty list, for an index outside 0 until size, or for a null
        // entry. The grid listeners pass 0 to 3, which match the slot each one sits on.
        if (contents.isNotEmpty() && contents.size > index && index >= 0) {
            val content = contents[index]
            if (content != null) {
                BuriedPointULManager.recordAction("content_click", "", content.id, content.trace_info)
            }
        }
    }

    fun loadCover(
        imageView: ImageView,
        targetRatio: Float,
        danceStrategy: CementSizeDeterminer.SizeListener,
        coverUrl: String
    ) {
        imageView.apply {
            visibility = View.VISIBLE
            // Each call makes a new determiner and keeps it in the pool. The determiner takes the
            // requested ratio and the given listener, and resizes the image view whenever it
            // reports a new size.
            val sizeDeterminer = sizeDeterminerPool.createSizeDeterminer().apply {
                attachView(imageView)
                targetRate = targetRatio
                listeners.add(danceStrategy)
                onSizeChanged = { w, h -> imageView.setSize(w, h) }
            }
            imageView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6).toFloat())
            // Loads only when a container is set. The target from an earlier load is kept in the
            // view's tag and cleared first, so a late result from an older request cannot land in
            // a recycled view; the new target then takes its place in the tag.
            container?.let {
                (tag as? BitmapSizeTarget)?.let { old -> Glide.with(this).clear(old) }
                tag = Glide.with(this).asBitmap()
                    .load(coverUrl)
                    .into(BitmapSizeTarget(sizeDeterminer, this))
            }
        }
    }


    /**
     * Unlike loadCover, this loads straight into the view with the bg_d8d8d8 placeholder and no
     * size determiner, so the view keeps the size its layout gives it.
     */
    private fun loadImage(imageView: ImageView, imageUrl: String) {
        imageView.apply {
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .placeholder(R.drawable.bg_d8d8d8)
                .into(this)
        }
        imageView.visibility = View.VISIBLE
        imageView.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6).toFloat())
    }

    private fun bindVideoCover(imageView: ImageView, coverUrl: String, tvDuration: TextView, duration: Int) {
        loadImage(imageView, coverUrl)
        // A zero duration hides the label, but the text is still set, to "00:00".
        tvDuration.visibility = if (duration == 0) View.GONE else View.VISIBLE
        // Seconds become milliseconds for the formatter; for example, 130 gives 130000 ms and the
        // text "02:10".
        val date = Date((duration * 1000).toLong())
        val videoDuration = durationFormat.format(date)
        tvDuration.text = videoDuration
    }

    /**
     * Fills the first row from contents 0 and 1. onBind calls this only when the container holds
     * two, three or four contents.
     */
    private fun bindTwoPictures(holder: ContentHolder) {
        // 绑定左边的图片和视频时长
        bindVideoCover(
            holder.group1Picture1,
            container?.contents!![0].cover_url,
            holder.videoDuration1_1,
            container?.contents!![0].duration.toInt()
        )

        // 绑定右边的图片和视频时长
        bindVideoCover(
            holder.group1Picture2,
            container?.contents!![1].cover_url,
            holder.videoDuration1_2,
            container?.contents!![1].duration.toInt()
        )
    }

    /**
     * Fills the second row from contents 2 and 3. Only the four-content case calls it, after
     * bindTwoPictures.
     */
    private fun bindFourPictures(holder: ContentHolder) {
        bindVideoCover(
            holder.group2Picture1,
            container?.contents!![2].cover_url,
            holder.videoDuration2_1,
            container?.contents!![2].duration.toInt()
        )

        // 绑定右边的图片和视频时长
        bindVideoCover(
            holder.group2Picture2,
            container?.contents!![3].cover_url,
            holder.videoDuration2_2,
            container?.contents!![3].duration.toInt()
        )
    }

    fun bindVideoCard(holder: ContentHolder, targetRatio: Float, content: Lists) {
        holder.group3VideoContainer.visibility = View.VISIBLE
        // The height-to-width ratio is capped at targetRatio. With 0.75, a 1080x1920 video (ratio
        // about 1.78) is held at 0.75, while a 1920x1080 video keeps its own 0.5625.
        val targetHeight = min(targetRatio, 1f * content.height / content.width)
        // The width is the screen width less dp_16 on each side, and the container height is that
        // width times the capped ratio.
        val targetSize = (ResourceUtils.getScreenWidth() - ResourceUtils.getDimensionPixelSize(R.dimen.dp_16) * 2)
            .toFloat()
        holder.videoContainer.setSize(targetSize, targetHeight * targetSize)
        holder.group3VideoContainer.setRoundedCorners(
            ResourceUtils.getDimensionPixelSize(R.dimen.dp_6).toFloat()
        )
        // The player is given the cover URL as its source and preloads the video URL. Playback is
        // then toggled by the play button's VideoToggleListener.
        container?.let {
            holder.player.setSource(content.cover_url)
            holder.player.setScaleType(ImageView.ScaleType.CENTER_CROP)
            holder.player.preload(content.video_url)
        }
    }

    /**
     * Header for type 1: the title and background come from the container's JSON object, and the
     * type icon is shown.
     */
    fun bindFavoriteCard(holder: ContentHolder) {
        holder.contentTv.visibility = View.VISIBLE
        holder.userNameTv.text = container?.container?.get("title")?.asString
        holder.typeIv.visibility = View.VISIBLE
        holder.typeIv.setImageResource(R.drawable.ic_attention_home_favorite_type_icon)
        val url = container?.container?.get("background")?.asString
        Glide.with(holder.itemView).load(url).placeholder(R.drawable.global_place_holder_ic).into(holder.coverImage)
        // The detail screen receives the container id and whatever name the title view shows at
        // the moment of the click.
        holder.itemView.setOnClickListener {
            ActivityUtils.startVisibleActivityWithBundle(this, FavoriteDetailActivity::class.java, Bundle().also { bundle ->
                bundle.putString("favoriteIdKey", container?.container?.get("id")?.asString)
                bundle.putString("favoriteNameKey", (holder.userNameTv.text as String).toString())
            })
        }
        // Both "+N" overlays open AttentionContentsActivity with the score range, container id and
        // type. Each extra is passed as a string, so a null container or score arrives as the text
        // "null".
        holder.moreView1.setOnClickListener {
            ActivityUtils.startVisibleActivityWithBundle(
                this,
                AttentionContentsActivity::class.java,
                Bundle().also { bundle ->
                    bundle.putString("min_score", container?.min_score.toString())
                    bundle.putString("max_score", container?.max_score.toString())
                    bundle.putString("container_id", container?.container?.get("id")?.asString)
                    bundle.putString("container_type", container?.type.toString())
                })
        }

        holder.moreView2.setOnClickListener {
            ActivityUtils.startVisibleActivityWithBundle(
                this,
                AttentionContentsActivity::class.java,
                Bundle().also { bundle ->
                    bundle.putString("min_score", container?.min_score.toString())
                    bundle.putString("max_score", container?.max_score.toString())
                    bundle.putString("container_id", container?.container?.get("id")?.asString)
                    bundle.putString("container_type", container?.type.toString())
                })
        }

    }

    /**
     * Header for type 2: the cover is read only when the cover_url field is a JSON primitive;
     * otherwise Glide is given a null model.
     */
    fun bindTopicCard(holder: ContentHolder) {
        holder.contentTv.visibility = View.VISIBLE
        val title = container?.container?.get("title")?.asString
        holder.userNameTv.text = title
        holder.typeIv.visibility = View.VISIBLE
        holder.typeIv.setImageResource(R.drawable.ic_attention_home_topic_type_icon)
        Glide.with(holder.itemView)
            .load(container?.container?.get("cover_url")?.takeIf { it.isJsonPrimitive }?.asString)
            .placeholder(R.drawable.bg_d8d8d8)
            .into(holder.coverImage)
        // Opens topic details on the activity that the IActivityOwner service reports as current;
        // if there is none, the tap does nothing.
        holder.itemView.setOnClickListener {
            loadServer(this, IActivityOwner::class.java).curActivity()?.get()?.let { activity ->
                TopicDetailsCommonActivity.startTopicDetails(activity, container?.container?.get("id")?.asString)
            }
        }
        holder.moreView1.setOnClickListener {
            ActivityUtils.startVisibleActivityWithBundle(
                this,
                AttentionContentsActivity::class.java,
                Bundle().also { bundle ->
                    bundle.putString("min_score", container?.min_score.toString())
                    bundle.putString("max_score", container?.max_score.toString())
                    bundle.putString("container_id", container?.container?.get("id")?.asString)
                    bundle.putString("container_type", container?.type.toString())
                })
        }


        holder.moreView2.setOnClickListener {
            ActivityUtils.startVisibleActivityWithBundle(
                this,
                AttentionContentsActivity::class.java,
                Bundle().also { bundle ->
                    bundle.putString("min_score", container?.min_score.toString())
                    bundle.putString("max_score", container?.max_score.toString())
                    bundle.putString("container_id", container?.container?.get("id")?.asString)
                    bundle.putString("container_type", container?.type.toString())
                })
        }
    }

    override fun onViewAttached(holder: ContentHolder) {
        super.onViewAttached(holder)
        // Every attach call records a show action for the first content.
        trackContentShow()
    }

    override fun onBind(holder: ContentHolder) {
        super.onBind(holder)
        // Stored so that setState and the pause paths can reach this holder's player and play
        // button.
        boundHolder = holder
        // Drops size listeners kept from an earlier bind of this model.
        sizeDeterminer.listeners.clear()
        boundPosition = holder.layoutPosition
        // The header cover uses the larger dp_15 corner radius, while the media slots use dp_6.
        holder.coverImage.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_15).toFloat())

        // Types other than 1, 2 and 4 leave the header views as the previous bind of this recycled
        // holder left them.
        when (container?.type) {
            1 -> { // 收藏
                bindFavoriteCard(holder)
            }

            2 -> { // 话题
                bindTopicCard(holder)
            }

            4 -> { // 用户推荐
                bindTopicOrUserCard(holder)
            }
        }
        // Every media slot and overlay is hidden after the header step and before the size
        // branches, because the holder is recycled and a previous card may have shown a different
        // layout. Each branch below turns on only what it fills.
        holder.group1Picture1.visibility = View.GONE
        holder.group1Picture2.visibility = View.GONE
        holder.group2Picture1.visibility = View.GONE
        holder.group2Picture2.visibility = View.GONE
        holder.group3Picture1.visibility = View.GONE
        holder.moreView1.visibility = View.GONE
        holder.moreView2.visibility = View.GONE
        holder.group3VideoContainer.visibility = View.GONE
        // The second row starts visible when there are more than two contents. The three-content
        // branch hides it again, so in the end it shows only for four or more.
        holder.pictureContainer2.visibility = if (container?.contents!!.size > 2) View.VISIBLE else View.GONE
        // 根据视频图片数量来设置
        if (container?.contents!!.size == 1) {
            val content = container?.contents!![0]
            when (content.content_type) {
                1 -> { // 图片布局
                    // A single image at ratio 0.75 with the default size listener; it loads
                    // through a size determiner rather than straight into the view.
                    loadCover(holder.group3Picture1, 0.75f, CementSizeDeterminer.getDefaultListener(), content.cover_url)
                    holder.group3Picture1.setOnClickListener {
                        val contents = container?.contents ?: return@setOnClickListener
                        PictureDetailActivity.launch(Bundle().also { bundle ->
                            bundle.putString("from_page_name", "other")
                        }, contents)
                        trackContentClick(contents, 0)
                    }
                }

                2 -> { // 视频布局
                    bindVideoCard(holder, 0.75f, content)
                    holder.group3VideoContainer.setOnClickListener {
                        val contents = container?.contents ?: return@setOnClickListener
                        PictureDetailActivity.launch(Bundle(), contents)
                        trackContentClick(contents, 0)
                    }
                }
            }
        } else if (container?.contents!!.size == 2) {
            bindTwoPictures(holder)
        } else if (container?.contents!!.size == 3) {
            bindTwoPictures(holder)
            holder.moreView1.visibility = View.VISIBLE
            // Only contents 0 and 1 are shown, and the overlay counts the rest of contents_total,
            // so a total of 10 reads "+8".
            holder.moreView1.text = "+${container?.contents_total!! - 2}"
            holder.moreView1.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6).toFloat())
            holder.pictureContainer2.visibility = View.GONE
        } else if (container?.contents!!.size == 4) {
            bindTwoPictures(holder)
            bindFourPictures(holder)
            holder.moreView2.visibility = View.VISIBLE
            // With four contents shown, a total of 10 reads "+6".
            holder.moreView2.text = "+${container?.contents_total!! - 4}"
            holder.moreView2.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_6).toFloat())
        }
        // A new toggle listener is set on each bind, so it always refers to the holder that was
        // just bound.
        holder.playButton.setOnClickListener(VideoToggleListener(holder))

        // These four listeners are set on every bind, also on slots hidden above. Each one opens
        // the picture detail at its own position and records a click for the same index.
        holder.group1Picture1.setOnClickListener {
            val contents = container?.contents ?: return@setOnClickListener
            PictureDetailActivity.launch(Bundle().also {
                it.putInt("position", 0)
            }, contents)
            trackContentClick(contents, 0)
        }
        holder.group1Picture2.setOnClickListener {
            val contents = container?.contents ?: return@setOnClickListener
            PictureDetailActivity.launch(Bundle().also {
                it.putInt("position", 1)
            }, contents)
            trackContentClick(contents, 1)
        }
        holder.group2Picture1.setOnClickListener {
            val contents = container?.contents ?: return@setOnClickListener
            PictureDetailActivity.launch(Bundle().also {
                it.putInt("position", 2)
            }, contents)
            trackContentClick(contents, 2)
        }
        holder.group2Picture2.setOnClickListener {
            val contents = container?.contents ?: return@setOnClickListener
            PictureDetailActivity.launch(Bundle().also {
                it.putInt("position", 3)
            }, contents)
            trackContentClick(contents, 3)
        }
    }

    /**
     * Header for type 4: a round-cropped avatar and the nickname, with the content text and type
     * icon hidden. This variant reads the id from "uid", both for the profile tap and for the
     * container_id extra.
     */
    fun bindTopicOrUserCard(holder: ContentHolder) {
        holder.contentTv.visibility = View.GONE
        val title = container?.container?.get("nickname")?.asString
        holder.userNameTv.text = title
        Glide.with(holder.itemView)
            .load(container?.container?.get("avatar_thumb")?.asString)
            .circleCrop().placeholder(R.mipmap.meteor_avatar_default)
            .into(holder.coverImage)
        holder.typeIv.visibility = View.GONE
        holder.itemView.setOnClickListener {
            UserDetailActivity.startDetail(container?.container?.get("uid")?.asString)
        }
        holder.moreView1.setOnClickListener {
            ActivityUtils.startVisibleActivityWithBundle(
                this,
                AttentionContentsActivity::class.java,
                Bundle().also { bundle ->
                    bundle.putString("min_score", container?.min_score.toString())
                    bundle.putString("max_score", container?.max_score.toString())
                    bundle.putString("container_id", container?.container?.get("uid")?.asString)
                    bundle.putString("container_type", container?.type.toString())
                })
        }

        holder.moreView2.setOnClickListener {
            ActivityUtils.startVisibleActivityWithBundle(
                this,
                AttentionContentsActivity::class.java,
                Bundle().also { bundle ->
                    bundle.putString("min_score", container?.min_score.toString())
                    bundle.putString("max_score", container?.max_score.toString())
                    bundle.putString("container_id", container?.container?.get("uid")?.asString)
                    bundle.putString("container_type", container?.type.toString())
                })
        }
    }

    /**
     * Glide target that gives each loaded bitmap's pixel size to its determiner and then shows the
     * bitmap center-cropped. Clearing the load does nothing, so the view keeps its last bitmap.
     */
    class BitmapSizeTarget(
        private val sizeDeterminer: CementSizeDeterminer, private val targetView: ImageView
    ) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            sizeDeterminer.resourceWidth = resource.width.toFloat()
            sizeDeterminer.resourceHeight = resource.height.toFloat()

            targetView.setImageBitmap(resource)
            targetView.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        override fun onLoadCleared(placeholder: Drawable?) {}
    }

    /**
     * Collects every determiner created for this model so that onUnbind can reset them together.
     * getDeterminers returns the live list, so clearing that list empties the pool.
     */
    class SizeDeterminerPool {
        private val determiners = ArrayList<CementSizeDeterminer>()

        fun createSizeDeterminer(): CementSizeDeterminer {
            val determiner = CementSizeDeterminer()
            determiners.add(determiner)
            return determiner
        }

        fun getDeterminers(): MutableList<CementSizeDeterminer> {
            return determiners
        }
    }

    /**
     * Looks up every view once, when the holder is created. Each holder also builds its own video
     * player attached to the video container, so the player lives as long as the holder and is
     * reused across binds.
     */
    class ContentHolder(itemView: View) : ItemViewHolder(itemView) {
        val contentTv: TextView = itemView.findViewById(R.id.content_tv)
        val group1Picture1: ImageView = itemView.findViewById(R.id.group1_picture_1)
        val group1Picture2: ImageView = itemView.findViewById(R.id.group1_picture_2)
        val group2Picture1: ImageView = itemView.findViewById(R.id.group2_picture_1)
        val group2Picture2: ImageView = itemView.findViewById(R.id.group2_picture_2)
        val group3Picture1: ImageView = itemView.findViewById(R.id.group3_picture_1)
        val userNameTv: TextView = itemView.findViewById(R.id.user_name_tv)
        val typeIv: ImageView = itemView.findViewById(R.id.type_iv)
        val moreView1: TextView = itemView.findViewById(R.id.more_view_1)
        val moreView2: TextView = itemView.findViewById(R.id.more_view_2)
        val videoDuration1_1: TextView = itemView.findViewById(R.id.video_duration_1_1)
        val videoDuration1_2: TextView = itemView.findViewById(R.id.video_duration_1_2)
        val videoDuration2_1: TextView = itemView.findViewById(R.id.video_duration_2_1)
        val videoDuration2_2: TextView = itemView.findViewById(R.id.video_duration_2_2)
        val group3VideoContainer: RelativeLayout = itemView.findViewById(R.id.group3_video)
        val videoContainer: RelativeLayout = itemView.findViewById(R.id.video_container)
        val playButton: ImageView = itemView.findViewById(R.id.play_button)
        var player: VideoPlayer = PlayerFactory.DefaultPlayerFactory().createPlayer(null).apply {
            attach(videoContainer)
        }
        val pictureContainer2: ViewGroup = itemView.findViewById(R.id.picture_container_2)
        val coverImage: ImageView = itemView.findViewById(R.id.cover_image)
    }

    /**
     * The last exposure state reported through updateState and returned by getExposureState; it
     * starts at NON.
     */
    private var playState = PlayState.NON

    override fun updateState(state: PlayState) {
        playState = state
    }

    /**
     * Ignored until onBind has set a holder; after that, the state goes to the ExposureTracker
     * implementation.
     */
    override fun setState(newState: PlayState) {
        if (boundHolder == null) return else super.setState(newState)
    }

    override fun getExposureState(): PlayState {
        return playState
    }

    /**
     * When the card is fully out of view, a playing video is paused by tapping the play button in
     * code, which also swaps its icon. A video that is not playing is left as it is.
     */
    override fun onDisappearTotal() {
        if (boundHolder?.player?.isPlaying() == true) boundHolder?.playButton?.performClick()
    }

    override fun onAppear() {}

    override fun onAppearTotal() {}

    override fun onDisappear() {
    }

    /**
     * Resets and empties the pooled determiners, then stops this holder's player, so the next bind
     * starts with an empty pool.
     */
    override fun onUnbind(holder: ContentHolder) {
        super.onUnbind(holder)
        sizeDeterminerPool.getDeterminers().forEach { it.reset() }
        sizeDeterminerPool.getDeterminers().clear()
        holder.player.stop()
    }

    /**
     * The same pause-by-tap as onDisappearTotal; the log line records the bound position.
     */
    override fun pause() {
        if (boundHolder?.player?.isPlaying() == true) boundHolder?.playButton?.performClick()
        Log.e(logTag(), "pause $boundPosition")
    }

    /**
     * Only logs. Playback is not restarted here; the play button resumes it.
     */
    override fun resume() {
        Log.e(logTag(), "resume $boundPosition")
    }
}
