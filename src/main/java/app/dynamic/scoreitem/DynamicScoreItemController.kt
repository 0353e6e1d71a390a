/*
 * Binds one rated post into a list cell: author header, description, a media pager with page dots,
 * a preview of the first comment, like, comment and share buttons, a follow button and one rating
 * row per option. onBind drives everything and creates a ScoreState on each call. ScoreState picks
 * a mode from the post's rating data and hands the rows to ScoreItemBinder, which inflates them
 * and switches them between draggable bars and read-only results. Like and rate responses are
 * written back into the same Dynamic and the views are rebound from it. The holder keeps the pager
 * callback, and the controller keeps a follow-observer release that onUnbind must run.
 */
package app.dynamic.scoreitem

import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.account.binding.requireLoginReportTrue
import app.dynamic.binding.layout.ScoreBaseBinding as ItemDynamicScoreBinding
import app.follow.FollowButtonBinder
import app.image2.ImageLoader
import app.list.BaseCellModel
import app.network.Http
import app.recycler.BaseItem
import app.recycler.CementBinderRegistry
import app.recycler.ItemAdapter
import app.recycler.ItemViewHolder
import app.util.DateUtils2
import app.util.ResourceUtils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.dynamic.view.activity.DynamicDetailsActivity
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.Operation
import com.zenmerex.router.loadServer
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners
import unnamed.setSize
import kotlin.math.max
import kotlin.math.min

/**
 * Each instance wraps one Dynamic. onItemAction runs at the very end of onBind, so anything it
 * changes in the holder overrides the default binding, and showPostTime also decides whether like
 * and rate results are reported through IDynamic.
 */
class DynamicScoreItemController @JvmOverloads constructor(
    var dynamic: Dynamic,
    private var onItemAction: ((holder: DynamicScoreItemController.ViewHolder, dynamic: Dynamic) -> Unit)? = null,
    var showPostTime: Boolean? = false,
    var position: Int = 0,
    var source: String = "",
    var actionListener: DynamicControllerShareProvider? = null

) :
    BaseCellModel<DynamicScoreItemController.ViewHolder>() {

    /**
     * Built lazily on the first bind that finds it null or empty, then reused on every later bind,
     * so media wrappers are not recreated while the same Dynamic is kept.
     */
    var mediaItems: List<BaseItem<*>>? = null
    private var mediaAdapter: ItemAdapter = ItemAdapter()
    /**
     * Removes the observer registered on the follow state by the last bind; it is invoked and
     * replaced on each bind and cleared in onUnbind, so observers do not pile up on the activity.
     */
    private var followStateRelease: (() -> Unit)? = null
    override fun getLayoutRes(): Int = R.layout.item_dynamic_score
    /**
     * A post_show event is recorded every time the view is attached, so scrolling a cell off and
     * back on screen records it again.
     */
    override fun onViewAttached(holder: ViewHolder) {
        super.onViewAttached(holder)
        trackPostShow()
    }

    override fun onBind(c: ViewHolder) {
        super.onBind(c)
        // ViewPager2 keeps its pages in an inner RecyclerView as child 0; turning off nested
        // scrolling on it stops the pager from taking part in the outer list's nested scrolling.
        val rv: RecyclerView = c.binding.mediasContainerVp.getChildAt(0) as RecyclerView
        rv.let {
            it.isNestedScrollingEnabled = false
        }

        ImageLoader.with(c.itemView).load(dynamic.author.avatar_thumb)
            .placeholder(R.drawable.meteor_avatar_default)
            .transform(CircleCrop())
            .into(c.binding.avatarIv)

        c.binding.avatarIv.setOnClickListener {
            loadServer<IUserInfo>().apply {
                skipPageAndSubPage(dynamic.author_id, position)
            }
        }

        c.binding.nameTv.text = dynamic.author.nickname
        c.binding.postTimeTv.text = DateUtils2.formatRelativeTime(dynamic.create_time)
        updatePostTimeVisibility(c)
        // Only the lambda passed here calls performClick on the item view, so when
        // DynamicInitializer invokes it the same details-opening click handler set further down
        // runs; showPostTime must be non-null at this point.
        DynamicInitializer.bind(dynamic, c.binding.descTv, showPostTime!!) {
            c.itemView.performClick()
        }


        c.binding.attendedNumTv.text = "${dynamic.post_rate.user_total}人参与"
        bindPraise(c, dynamic)
        c.binding.commentTriggerBtn.text = "${dynamic.comment_num}"
        // The more and share buttons are wired only when a listener exists at bind time, and both
        // hand the same post and controller to handleDynamic.
        actionListener?.let {
            c.binding.moreTriggerBtn.setOnClickListener {
                actionListener?.handleDynamic(dynamic, this)
            }
            c.binding.shareTriggerBtn.setOnClickListener {
                actionListener?.handleDynamic(dynamic, this)
            }
        }

        // A null comments list leaves the preview block as it was, an empty list hides it, and
        // otherwise only the first comment is shown.
        dynamic.comments?.let { comments ->
            if (comments.isEmpty()) {
                c.binding.constraintLayout.visibility = View.GONE
            } else {
                c.binding.cpmmentByAvatarIv.setOnClickListener {
                    loadServer<IUserInfo>().apply {
                        skipPage(comments[0].author.uid)
                    }
                }

                c.binding.constraintLayout.visibility = View.VISIBLE
                c.binding.commentByNameTv.text = comments[0].author.nickname
                c.binding.commentContentTv.text = comments[0].content
                c.binding.commentPraiseIv.setImageDrawable(getCommentLikeIcon(comments[0]))
                // The like request runs in the job scope, and nothing happens if job is null; the
                // icon is redrawn from the Comment in the response, not from the local comment.
                c.binding.commentPraiseIv.setOnClickListener {
                    job?.launch {
                        comments[0].comment_id?.let { commentId ->
                            Http.instance.createService(DynamicApi::class.java)
                                .likeComment(commentId)
                        }?.data?.let {
                            c.binding.commentPraiseIv.setImageDrawable(getCommentLikeIcon(it))
                        }
                    }

                }

                ImageLoader.with(c.itemView).load(comments[0].author.avatar_thumb)
                    .placeholder(R.drawable.meteor_avatar_default)
                    .circleCrop()
                    .into(c.binding.cpmmentByAvatarIv)
            }
        }

        val cornerRadiusDp = ResourceUtils.getDimensionPixelSize(R.dimen.dp_6)
        c.binding.mediasContainerVp.setRoundedCorners(cornerRadiusDp)
        if (c.binding.mediasContainerVp.adapter == null) {
            c.binding.mediasContainerVp.adapter = mediaAdapter
        }
        //支持多媒体
        if (mediaItems.isNullOrEmpty()) {
            mediaItems = mutableListOf<BaseItem<*>>().apply {
                dynamic.medias.forEach {
                    add(ScoreMediaAdapter(it, dynamic))
                }
            }
        }
        mediaItems?.let {
            mediaAdapter.setItemsInternal(it, false)
        }
        //给自动添加图片宽度
        var screenWidth = ResourceUtils.getScreenWidth() * 1.0f
        val spaceDimension = ResourceUtils.getDimensionPixelSize(R.dimen.dp_32)
        val mRealWidth = (screenWidth - spaceDimension)
        // The holder may be reused for a different post, so the callback from the previous bind is
        // unregistered first; otherwise an old callback would keep redrawing dots with that post's
        // media count.
        c.pageCallback?.let { c.binding.mediasContainerVp.unregisterOnPageChangeCallback(it) }
        c.pageCallback = null
        // Several media get a fixed 3:4 box, so a 1048 px width gives a height of about 1397 px.
        // The dot row is cleared so updateTabIndicators builds exactly one dot per media item.
        if (dynamic.medias.size > 1) {
            c.binding.tabLayoutContainer.visibility = View.VISIBLE
            c.binding.mediasContaienrRl.run {
                setSize(mRealWidth, mRealWidth * 4 / 3)
            }
            c.binding.tabLayoutContainer.removeAllViews()
            updateTabIndicators(c.binding.tabLayoutContainer, dynamic.medias.size, 0)
            val callback = object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    updateTabIndicators(
                        c.binding.tabLayoutContainer, dynamic.medias.size, position
                    )
                }
            }
            c.pageCallback = callback
            c.binding.mediasContainerVp.registerOnPageChangeCallback(callback)
        } else if (dynamic.medias.size == 1) {
            c.binding.tabLayoutContainer.visibility = View.GONE
            val rate = min(
                max(
                    dynamic.medias.get(0).width
                        .toFloat() / dynamic.medias.get(0).height, 0.75f
                ),
                1.3333334f
            )

            val mRealHeight = (mRealWidth) / rate
            c.binding.mediasContaienrRl.run {
                setSize(mRealWidth, mRealHeight)
            }
        }


        if (dynamic.is_self) {
            c.binding.followTv.visibility = View.GONE
        } else {
            c.binding.followTv.visibility = View.VISIBLE
        }

        // Only relationship 0 or 2 shows the button, and never on the user's own post. This
        // replaces the visibility set just above, and the follow observer below can change it again.
        if (!dynamic.is_self && (dynamic.author.relationship == 0 || dynamic.author
                .relationship == 2)
        ) {
            c.binding.followTv.visibility = View.VISIBLE
        } else {
            c.binding.followTv.visibility = View.GONE
        }

        // The collection field is read as a JSON object with "id" and "title" string members; any
        // other shape, or null, hides the collection chip.
        if (dynamic.collection != null && dynamic.collection!!.isJsonObject) {
            val favoriteId = dynamic.collection?.asJsonObject?.get("id")?.asString
            val favoriteTitle = dynamic.collection?.asJsonObject?.get("title")?.asString
            c.binding.include2.visibility = View.VISIBLE
            c.binding.include2.setOnClickListener {
                loadServer<IFavoriteInfo>().start(favoriteId!!)
            }
            c.binding.include2.findViewById<TextView>(R.id.favotite_title_tv).text = favoriteTitle
            c.binding.include2.findViewById<TextView>(R.id.favotite_title_tv)
                .setBackgroundResource(R.drawable.bg_f5f5f5_r6)
        } else {
            c.binding.include2.visibility = View.GONE
        }
        // A new ScoreState, and with it a new set of rating rows, is built on every bind from the
        // current rating data; showPostTime is passed as the flag that decides whether a rating
        // change is reported.
        ScoreState(c, dynamic, job, showPostTime).refreshButtons()

        // This runs after updatePostTimeVisibility, so the post's own show_create_time decides the
        // final visibility of the time label.
        c.binding.postTimeTv.visibility = if (dynamic.show_create_time) View.VISIBLE else View.GONE
        c.itemView.setOnClickListener {
            DynamicDetailsActivity.start(dynamic.post_id, source)

            BuriedPointULManager.recordAction(
                "post_click",
                "post_all",
                dynamic.post_id,
                dynamic.trace_info,
            )
        }

        c.binding.descTv.setTextIsSelectable(true)
        (c.binding.followTv?.context as? FragmentActivity?)?.let { activity ->
            followStateRelease?.invoke()
            val followState = FollowButtonBinder.bindAuthor(dynamic.author, c.binding.followTv, job)
            followStateRelease = { followState.removeObservers(activity) }
            followState.observe(activity) { followed ->
                    if (followed || dynamic.is_self) {
                        c.binding.followTv.visibility = View.GONE
                    } else {
                        c.binding.followTv.visibility = View.VISIBLE
                    }
                }
        }
        onItemAction?.invoke(c, dynamic)
    }

    /**
     * Builds the dots only when the group is empty and afterwards only swaps backgrounds. The dot
     * count therefore stays fixed until the caller clears the group, which onBind does before the
     * first call.
     */
    private fun updateTabIndicators(group: ViewGroup, size: Int, selected: Int) {
        if (group.childCount == 0) {
            for (i in 0 until size) {
                val view = View(group.context)
                if (i == selected) {
                    view.background =
                        ResourceUtils.getDrawable(R.drawable.selected_pager_dot)
                } else {
                    view.background =
                        ResourceUtils.getDrawable(R.drawable.default_pager_dot)
                }
                val layoutParams = ViewGroup.MarginLayoutParams(
                    ResourceUtils.getDimensionPixelSize(
                        R.dimen.dp_5
                    ), ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)
                )
                layoutParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_5)

                group.addView(view, layoutParams)
            }
        } else {
            for (i in 0 until group.childCount) {
                val view = group.getChildAt(i)
                if (i == selected) {
                    view.background =
                        ResourceUtils.getDrawable(R.drawable.selected_pager_dot)
                } else {
                    view.background =
                        ResourceUtils.getDrawable(R.drawable.default_pager_dot)
                }
            }
        }

    }

    /**
     * Holds the rating mode for one bind. It starts as SCORED when the user has already rated and
     * NONE otherwise, and moves to SCORING after a successful rate request. SCORING and SCORED
     * show the same controls.
     */
    class ScoreState(
        var holder: ViewHolder,
        var data: Dynamic,
        var scope: CoroutineScope?,
        var notifyOnChange: Boolean?
    ) {
        var state = if (data.user_rate.has_rated)
            SCORED else NONE

        var scoreBinder: ScoreItemBinder =
            ScoreItemBinder(holder, data)

        /**
         * The rows are rebound before the buttons are toggled, so a change of mode switches the
         * rows and the rate button together.
         */
        fun refreshButtons() {
            scoreBinder.bindScores(this)
            when (state) {
                SCORING -> {
                    holder.binding.scoreTriggerBtn.visibility = View.GONE
                    holder.binding.myScoreTv.visibility = View.VISIBLE
                    holder.binding.allScoreTv.visibility = View.VISIBLE
                }
                SCORED -> {
                    holder.binding.scoreTriggerBtn.visibility = View.GONE
                    holder.binding.myScoreTv.visibility = View.VISIBLE
                    holder.binding.allScoreTv.visibility = View.VISIBLE
                }
                // In NONE mode the rate button submits the current bar values, but only when the
                // login helper's callback reports true.
                NONE -> {
                    holder.binding.scoreTriggerBtn.visibility = View.VISIBLE
                    holder.binding.scoreTriggerBtn.setOnClickListener {
                        requireLoginReportTrue { noLogin ->
                            if (noLogin) {
                                doScore(scoreBinder.buildScoreJson())
                            }
                        }
                    }
                    holder.binding.myScoreTv.visibility = View.GONE
                    holder.binding.allScoreTv.visibility = View.GONE
                }
            }
        }

        /**
         * The response's user and post ratings replace those in the shared Dynamic before
         * refreshButtons, so the rows show the server's numbers. A null scope, or a response
         * without data, leaves everything as it was.
         */
        fun doScore(score: String) {
            scope?.launch {
                Http.instance.createService(DynamicApi::class.java)
                    .ratePost(
                        data.post_id, score
                    )?.data?.let { response ->
                        if (notifyOnChange == true) {
                            loadServer<IDynamic>().dynamicDetailsChange(
                                Operation.EDIT, data.post_id
                            )
                        }
                        //数据更新
                        data.user_rate = response.user_rate
                        data.post_rate = response.post_rate
                        state = SCORING
                        refreshButtons()
                    }
            }
        }

    }

    /**
     * Rating rows are children of scoreShowContainerLl, one per option, and every lookup here goes
     * by row index, so row i, option i and scores[i] are assumed to line up.
     */
    class ScoreItemBinder(var holder: ViewHolder, var dynamic: Dynamic) {

        /**
         * Returns the view with the given id inside row index, or null when the index is outside
         * the rows; the class argument only fixes the return type.
         */
        fun <T : View?> findScoreChildView(clazz: Class<T>, id: Int, index: Int): T? {
            for (i in 0 until holder.binding.scoreShowContainerLl.childCount) {
                if (i == index) {
                    return holder.binding.scoreShowContainerLl.getChildAt(i).findViewById(id)
                }
            }
            return null
        }

        /**
         * Calls block once for each row, with the view found by id in that row and the row's
         * index.
         */
        fun <T : View> forEachScoreView(clazz: Class<T>, id: Int, block: ((T, Int) -> Unit)?) {
            for (i in 0 until holder.binding.scoreShowContainerLl.childCount) {
                val viewLine = holder.binding.scoreShowContainerLl.getChildAt(i)
                block?.invoke(viewLine.findViewById<T>(id), i)
            }
        }

        /**
         * Produces one JSON property per row, keyed by the row's reason text, with a string value
         * of bar progress plus one. For example, bars at progress 4 and 9 with reasons A and B
         * give {"A":"5","B":"10"}. Because addProperty replaces an existing key, two rows with the
         * same reason text leave only the later value.
         */
        fun buildScoreJson(): String {
            val reasons = ArrayList<String>()
            val scores = ArrayList<String>()

            forEachScoreView(SeekBar::class.java, R.id.large_seek_bar) { it, idx -> scores.add("${it.progress + 1}") }

            forEachScoreView(TextView::class.java, R.id.score_reason_tv) { it, idx -> reasons.add(it.text.toString()) }

            val g = Gson()
            val j = JsonObject()
            val e = reasons.toTypedArray()
            for (i in e.indices) {
                j.addProperty(e[i], scores[i])
            }
            return g.toJson(j)
        }

        /**
         * Inflating on construction rebuilds all rows from the options on every bind, so row count
         * and reason labels always follow the current Dynamic.
         */
        init {
            holder.binding.scoreShowContainerLl.removeAllViews()
            dynamic.options.forEachIndexed { it, element ->
                val view = LayoutInflater.from(holder.itemView.context).inflate(
                    R.layout.view_score_item,
                    holder.binding.scoreShowContainerLl,
                    false
                )
                val param = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_15)
                }
                holder.binding.scoreShowContainerLl.addView(view, param)
                view.findViewById<TextView>(R.id.score_reason_tv).text = element
            }
        }

        /**
         * SCORED and SCORING show read-only bars on a 0 to 10 scale, the post ratings in the first
         * container and the user's in the second, and hide the draggable bars. NONE resets the
         * user's scores to 5 and shows draggable bars.
         */
        fun bindScores(dynamicScoreState: ScoreState) {
            when (dynamicScoreState.state) {
                SCORED, SCORING -> {
                    //三组显示：
                    //1，有打分的维度都显示为只读
                    forEachScoreView(RelativeLayout::class.java, R.id.seek_bar_container_ll
                    ) { it, index ->
                        if (index < dynamic.post_rate.scores.size) {
                            it.visibility = View.VISIBLE
                            // Scores are floats, and toInt cuts off the fraction, so 7.8 shows as
                            // 7 and moves the bar to 7.
                            it.findViewById<TextView>(R.id.wow_score_tv)!!.text =
                                "${dynamic.post_rate.scores[index].toFloat().toInt()}"
                            it.findViewById<SeekBar>(R.id.wow_score_seek_bar)!!.max = 10
                            it.findViewById<SeekBar>(R.id.wow_score_seek_bar)!!.isEnabled = false
                            it.findViewById<SeekBar>(R.id.wow_score_seek_bar)!!.isSelected = false
                            // The animated setProgress overload exists only from API 24, so older
                            // devices set the progress without animation.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                it.findViewById<SeekBar>(R.id.wow_score_seek_bar)!!.setProgress(
                                    dynamic.post_rate.scores[index].toFloat().toInt(), true
                                )
                            } else {
                                it.findViewById<SeekBar>(R.id.wow_score_seek_bar)!!
                                    .progress = dynamic.post_rate.scores[index].toFloat()
                                    .toInt()
                            }

                        }
                    }

                    //2，有打分的维度版均显示分值
                    forEachScoreView(RelativeLayout::class.java,
                                     R.id.seek_bar_container_ll2) { it, index ->
                        if (index < dynamic.user_rate.scores.size) {
                            it.visibility = View.VISIBLE
                            it.findViewById<TextView>(R.id.wow_score_tv2)!!.text =
                                "${dynamic.user_rate.scores[index].toFloat().toInt()}"
                            it.findViewById<SeekBar>(R.id.wow_score_seek_bar2)!!.max = 10
                            it.findViewById<SeekBar>(R.id.wow_score_seek_bar2)!!.isEnabled = false
                            it.findViewById<SeekBar>(R.id.wow_score_seek_bar2)!!.isSelected = false
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                it.findViewById<SeekBar>(R.id.wow_score_seek_bar2)!!.setProgress(
                                    dynamic.user_rate.scores[index].toFloat().toInt(), true
                                )
                            } else {
                                it.findViewById<SeekBar>(R.id.wow_score_seek_bar2)!!.progress =
                                    dynamic.user_rate.scores[index].toFloat().toInt()
                            }
                        }
                    }
                    forEachScoreView(TextView::class.java, R.id.score_num_tv
                    ) { it, index ->
                        it.visibility = View.GONE
                    }

                    forEachScoreView(SeekBar::class.java, R.id.large_seek_bar
                    ) { it, index ->
                        it.visibility = View.GONE
                    }


                }
                NONE -> {
                    // Every user score is reset to 5 so the labels match the draggable bars'
                    // starting point of progress 4.
                    dynamic.user_rate.scores.let {
                        for (i in it.indices) {
                            it[i].toFloat()
                            dynamic.user_rate.scores[i] = 5.0f
                        }
                    }

                    //2，隐藏
                    forEachScoreView(RelativeLayout::class.java,
                                     R.id.seek_bar_container_ll2
                    ) { it, index ->
                        it.visibility = View.GONE
                    }
                    forEachScoreView(RelativeLayout::class.java,
                                     R.id.seek_bar_container_ll
                    ) { it, index ->
                        it.visibility = View.GONE
                    }
                    forEachScoreView(TextView::class.java, R.id.score_num_tv
                    ) { it, index ->
                        if (dynamic.user_rate.scores.size > index) {
                            it.visibility = View.VISIBLE
                            it.text = "${dynamic.user_rate.scores[index].toFloat().toInt()}"
                        }
                    }
                    //3，显示，当它显示的时候，可以拖动，这时，其分值会改变
                    forEachScoreView(SeekBar::class.java, R.id.large_seek_bar
                    ) { it, index ->
                        it.visibility = View.VISIBLE
                        // Progress 0 to 9 maps to scores 1 to 10; progress 4 is the default score
                        // 5, which matches the reset above.
                        it.max = 9
                        it.progress = 4
                        it.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                            override fun onProgressChanged(
                                seekBar: SeekBar,
                                progress: Int,
                                fromUser: Boolean
                            ) {
                                // Every change, by the user or from code, writes progress plus one
                                // into the user's score at this row index and updates the row's
                                // number label. The setter above runs before this listener is
                                // attached, so it does not trigger it.
                                dynamic.user_rate.scores[index] =
                                    (progress + 1).toFloat()
                                findScoreChildView(TextView::class.java, R.id.score_num_tv, index)?.text =
                                    "${dynamic.user_rate.scores[index].toFloat().toInt()}"
                            }

                            override fun onStartTrackingTouch(seekBar: SeekBar) {
                            }

                            override fun onStopTrackingTouch(seekBar: SeekBar) {

                            }
                        })
                    }

                }
            }
        }

    }

    object ViewHolderFactory : CementBinderRegistry.ViewHolderCreator<ViewHolder> {
        override fun create(itemView: View): ViewHolder {
            return ViewHolder(itemView)
        }
    }

    /**
     * The same post id and trace info are used for post_show here and for post_click in the item
     * click handler.
     */
    private fun trackPostShow() {
        BuriedPointULManager.recordAction(
            "post_show",
            "post_all",
            dynamic.post_id,
            dynamic.trace_info,
        )
    }

    /**
     * A null showPostTime leaves the label as it was; onBind still overrides it later from
     * show_create_time.
     */
    private fun updatePostTimeVisibility(c: ViewHolder) {
        showPostTime?.let {
            if (it) {
                c.binding.postTimeTv.visibility = View.VISIBLE
            } else {
                c.binding.postTimeTv.visibility = View.GONE
            }
        }
    }

    /**
     * The like state comes from the comment's in_like flag, and each call fetches a new drawable.
     */
    private fun getCommentLikeIcon(comment: Comment): Drawable {
        return if (comment.in_like) {
            ResourceUtils.getDrawable(R.drawable.src_assets_images_iconloved)!!
        } else {
            ResourceUtils.getDrawable(R.drawable.src_assets_images_iconzan)!!
        }
    }

    /**
     * setCompoundDrawables draws a drawable with the bounds it already has, so a 20 dp square is
     * set first. After a successful like, the shared Dynamic takes the new like flag and count,
     * and this method runs again with the response to redraw the icon and count and wire the click
     * again. The change is reported through IDynamic only when showPostTime is true.
     */
    private fun bindPraise(c: ViewHolder, dynamic: Dynamic) {
        var drawablePraise =
            (if (dynamic.in_like) ResourceUtils.getDrawable(R.drawable.src_assets_images_iconliked) else ResourceUtils.getDrawable(
                R.drawable.src_assets_images_iconlike
            ))!!.apply {
                setBounds(
                    0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.dp_20),
                    ResourceUtils.getDimensionPixelSize(R.dimen.dp_20)
                )
            }
        c.binding.praiseTriggerBtn.setCompoundDrawables(drawablePraise, null, null, null)
        c.binding.praiseTriggerBtn.setOnClickListener {
            job?.launch {
                Http.instance.createService(DynamicApi::class.java)
                    .likePost(this@DynamicScoreItemController.dynamic.post_id)?.data?.let {
                        this@DynamicScoreItemController.dynamic.in_like = it.in_like
                        this@DynamicScoreItemController.dynamic.like_num = it.like_num
                        bindPraise(c, it)
                        showPostTime?.let { showPostTime ->
                            if (showPostTime) {
                                loadServer<IDynamic>().dynamicDetailsChange(
                                    Operation.EDIT, this@DynamicScoreItemController.dynamic.post_id
                                )
                            }
                        }

                    }
            }
        }
        c.binding.praiseTriggerBtn.text = "${dynamic.like_num}"

    }

    /**
     * One shared factory object serves every instance, because a holder depends only on its item
     * view.
     */
    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<ViewHolder> {
        return ViewHolderFactory
    }

    /**
     * The media adapter is detached when the holder is recycled. onBind attaches it again.
     */
    override fun onUnbind(c: ViewHolder) {
        super.onUnbind(c)
        // Detaching the adapter lets the pager release its pages while the holder sits in the
        // pool.
        c.binding.mediasContainerVp.adapter = null
        followStateRelease?.invoke()
        followStateRelease = null
    }

    /**
     * binding is bound once per item view and cast to the score layout binding. pageCallback
     * records which pager callback the last bind registered, so the next bind can unregister it.
     */
    open class ViewHolder(itemView: View) : ItemViewHolder(itemView) {
        val binding = DataBindingUtil.bind<ViewDataBinding>(itemView)!! as ItemDynamicScoreBinding
        var pageCallback: ViewPager2.OnPageChangeCallback? = null
    }

    /**
     * The three values only need to differ from each other; which one is current decides the
     * controls shown.
     */
    companion object {
        private const val NONE = 2

        private const val SCORING = 1

        private const val SCORED = 3
    }
}
