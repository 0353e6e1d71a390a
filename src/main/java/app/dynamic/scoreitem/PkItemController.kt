/*
 * Binds one two-option vote post from a Dynamic into a recycler cell and handles its voting,
 * likes, comment preview, follow label and navigation. PkItemController is the cell model. onBind
 * fills the PkViewHolder binding, wires the click listeners and hands the vote area to a fresh
 * PkState. onViewAttached records a show, and onUnbind drops the follow observer. PkState moves
 * between unvoted (2), just voted (1) and voted (3), posts votes through the controller's job
 * scope and redraws bars and percentages from the returned rates. Like and comment-like requests
 * use that same scope and redraw only their own buttons.
 */
package app.dynamic.scoreitem

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenmerex.adventive.BuriedPointULManager
import com.zenmerex.dynamic.DynamicInitializer
import com.zenmerex.dynamic.R
import com.zenmerex.dynamic.model.DynamicApi
import com.zenmerex.dynamic.ContentInfoActivity
import com.zenmerex.dynamic.view.activity.DynamicDetailsActivity
import com.zenmerex.router.account.IUserInfo
import com.zenmerex.router.collection.IFavoriteInfo
import com.zenmerex.router.comment.Comment
import com.zenmerex.router.content.ITopic
import com.zenmerex.router.dynamic.Dynamic
import com.zenmerex.router.dynamic.IDynamic
import com.zenmerex.router.dynamic.Operation
import com.zenmerex.router.content.Topic
import com.zenmerex.router.scheme.SchemeGoto
import com.zenmerex.router.loadServer
import app.navigation.ActivityUtils
import app.account.binding.requireLoginReportTrue
import app.image2.ImageLoader
import app.follow.FollowButtonBinder
import app.network.Http
import app.list.BaseCellModel
import app.recycler.CementBinderRegistry
import app.recycler.ItemViewHolder
import app.dynamic.binding.layout.DynamicBaseBinding as ItemDynamicPkBinding
import app.util.DateUtils2
import app.util.getColor
import app.util.getDimensionPixelSize
import app.util.getDrawable
import unnamed.setRoundedCorners
import unnamed.setSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Cell model for a single post; the controller keeps the Dynamic it shows and swaps it for the
 * server's copy after a like.
 */
class PkItemController(model: Dynamic,
                       onBound: ((PkViewHolder, Dynamic) -> Unit)? = null,
                       showPostTime: Boolean? = false,
                       sourceType: Int = 0, src: String = "",
                       listener: DynamicControllerShareProvider? = null) : BaseCellModel<PkItemController.PkViewHolder>() {

    /**
     * Runs at the very end of onBind, after every view and listener is set, so it can override
     * anything bound here.
     */
    var onBound: ((PkViewHolder, Dynamic) -> Unit)? = null
    /**
     * A null value leaves the post-time label untouched in updateTimeVisibility. PkState and
     * PraiseClickListener publish detail changes only when this is true.
     */
    var showPostTime: Boolean? = null
    /**
     * Replaced by PraiseClickListener with the Dynamic returned from a like, so later binds and
     * clicks see the server's like state.
     */
    var model: Dynamic = model
    var sourceType: Int = 0
    var src: String = ""
    var listener: DynamicControllerShareProvider? = null
    /**
     * Removes the observer registered on the last follow-state LiveData; it is set in onBind and
     * cleared in onUnbind.
     */
    private var followStateRelease: (() -> Unit)? = null

    /**
     * The properties start at their own defaults and are then overwritten here with the
     * constructor values, so a caller's null or false showPostTime reaches the field as given.
     */
    init {
        this.onBound = onBound
        this.showPostTime = showPostTime
        this.model = model
        this.sourceType = sourceType
        this.src = src
        this.listener = listener
    }

    override fun getLayoutRes(): Int = R.layout.item_dynamic_pk

    override fun createViewHolderFactory(): CementBinderRegistry.ViewHolderCreator<PkViewHolder> = PkViewHolderFactory

    /**
     * Every attach records a show, including a reattach after scrolling back.
     */
    override fun onViewAttached(holder: PkViewHolder) {
        super.onViewAttached(holder)
        trackShow()
    }

    /**
     * Releasing the follow observer here stops a recycled holder's label from being updated for a
     * post it no longer shows.
     */
    override fun onUnbind(holder: PkViewHolder) {
        super.onUnbind(holder)
        followStateRelease?.invoke()
        followStateRelease = null
    }

    override fun onBind(holder: PkViewHolder) {
        super.onBind(holder)
        // The author avatar is cropped round, and the default avatar shows until it loads.
        ImageLoader.with(holder.itemView).load(model.author.avatar_thumb).placeholder(
                R.drawable.meteor_avatar_default).transform(CircleCrop()).into(holder.binding.avatarIv)
        // Opens the author's page and passes sourceType along.
        holder.binding.avatarIv.setOnClickListener(View.OnClickListener { loadServer(IUserInfo::class.java).skipPageAndSubPage(model.author_id, sourceType) })
        holder.binding.nameTv.setText(model.author.nickname)
        holder.binding.postTimeTv.text = DateUtils2.formatRelativeTime(model.create_time)
        // Applies showPostTime, but the later show_create_time check in this method sets the same
        // label again, so that check decides the final visibility.
        updateTimeVisibility(holder)
        // HolderClickListener makes taps on the description act as taps on the whole item, which
        // opens the details page.
        DynamicInitializer.bind(model, holder.binding.descTv, showPostTime!!, HolderClickListener(holder))
        holder.binding.descTv.setTextIsSelectable(true)
        holder.binding.coverIv.setRoundedCorners(R.dimen.dp_6.getDimensionPixelSize().toFloat())
        holder.binding.coverIv2.setRoundedCorners(R.dimen.dp_6.getDimensionPixelSize().toFloat())
        holder.binding.pkIntrumantContainer.setRoundedCorners(R.dimen.dp_6.getDimensionPixelSize().toFloat())
        holder.binding.pkIntrumantContainer2.setRoundedCorners(R.dimen.dp_6.getDimensionPixelSize().toFloat())
        // Covers load only when there are at least two medias, and only the first two are shown.
        // With fewer, this block is skipped and the cover views are not touched.
        if (model.medias != null && model.medias!!.size >= 2) {
            // A video shows the play marker and hides the GIF mark. Other media show the GIF mark
            // only when isGif() is true. Both cases load cover_url.
            ImageLoader.with(holder.itemView).load(if (model.medias!![0].type == "video") {
                holder.binding.displayVideoIv.visibility = View.VISIBLE
                holder.binding.gifMarkTv.visibility = View.GONE
                model.medias!![0].cover_url
            } else {
                holder.binding.displayVideoIv.visibility = View.GONE
                holder.binding.gifMarkTv.visibility = if (model.medias!![0].isGif()) View.VISIBLE else View.GONE
                model.medias!![0].cover_url
            }).into(holder.binding.coverIv)
            ImageLoader.with(holder.itemView).load(if (model.medias!![1].type == "video") {
                holder.binding.displayVideoIv2.visibility = View.VISIBLE
                holder.binding.gifMarkTv2.visibility = View.GONE
                model.medias!![1].cover_url
            } else {
                holder.binding.displayVideoIv2.visibility = View.GONE
                holder.binding.gifMarkTv2.visibility = if (model.medias!![1].isGif()) View.VISIBLE else View.GONE
                model.medias!![1].cover_url
            }).into(holder.binding.coverIv2)
        }
        val options = model.options
        // Only the first two options fill the two vote labels. The PkState listeners later read
        // these texts back as the keys of the vote payload.
        if (options != null && options.size >= 2) {
            holder.binding.textTextMultiLine1.text = options[0]
            holder.binding.textTextMultiLine2.text = options[1]
        }
        // The participant count comes from post_rate.user_total, followed by a fixed suffix.
        holder.binding.attendedNumTv.text = model.post_rate.user_total.toString() + "人参与"
        bindPraise(holder, model)
        holder.binding.commentTriggerBtn.text = model.comment_num.toString()
        // Without a listener, the more and share buttons get no click handler here. With one, both
        // buttons call the same handleDynamic.
        if (listener != null) {
            holder.binding.moreTriggerBtn.setOnClickListener(View.OnClickListener { listener?.handleDynamic(model, this@PkItemController) })
            holder.binding.shareTriggerBtn.setOnClickListener(View.OnClickListener { listener?.handleDynamic(model, this@PkItemController) })
        }
        val comments = model.comments
        // A null comments list leaves the preview section as it is, and an empty list hides it.
        // Otherwise only the first comment is shown.
        if (comments != null) {
            if (comments.isEmpty()) {
                holder.binding.constraintLayout.visibility = View.GONE
            } else {
                // Tapping the commenter's avatar opens that commenter's profile through
                // CommentClickListener.
                holder.binding.cpmmentByAvatarIv.setOnClickListener(CommentClickListener(comments, this, holder))
                holder.binding.constraintLayout.visibility = View.VISIBLE
                holder.binding.commentByNameTv.text = comments[0].author.nickname
                holder.binding.commentContentTv.text = comments[0].content
                holder.binding.commentLikeIv.setImageDrawable(commentIcon(comments[0]))
                // Tapping the like icon goes to CommentAvatarClickListener, which sends a like for
                // the first comment.
                holder.binding.commentLikeIv.setOnClickListener(CommentAvatarClickListener(comments, this, holder))
                ImageLoader.with(holder.itemView).load(comments[0].author.avatar_thumb).placeholder(R.drawable.meteor_avatar_default).circleCrop().into(holder.binding.cpmmentByAvatarIv)
            }
        }
        // A new PkState is built on every bind, and its starting state comes from
        // user_rate.has_rated. It shares the model object, so a vote it stores carries into later
        // binds.
        val pkState: PkState = PkState(holder, model, job,showPostTime)
        pkState.bindState()
        // Opens the media viewer at position 0, passing every media serialized to a JSON string.
        // If medias is null, the click does nothing.
        holder.binding.coverIv.setOnClickListener(View.OnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putStringArrayList(
                    "react_model_params",
                    ArrayList((model.medias ?: return@OnClickListener).map { it -> Gson().toJson(it) }))
            bundle.putString("remote_id", model.post_id)
            bundle.putString("key_desc", model.description)
            bundle.putInt("position", 0)
            ActivityUtils.startVisibleActivityWithBundle(this, ContentInfoActivity::class.java, bundle)
        })
        // Works like the first cover but opens at position 1 and also passes key_is_self.
        holder.binding.coverIv2.setOnClickListener(View.OnClickListener {
            val bundle: Bundle = Bundle()
            bundle.putStringArrayList(
                    "react_model_params",
                    ArrayList((model.medias ?: return@OnClickListener).map { it -> Gson().toJson(it) }))
            bundle.putString("key_desc", model.description)
            bundle.putString("remote_id", model.post_id)
            bundle.putBoolean("key_is_self", model.is_self)
            bundle.putInt("position", 1)
            ActivityUtils.startVisibleActivityWithBundle(this, ContentInfoActivity::class.java, bundle)
        })

        //绑定状态
        if (model.is_self) {
            holder.binding.followTv.visibility = View.GONE
        } else {
            holder.binding.followTv.visibility = View.VISIBLE
        }
        // This check sets the label's visibility for the bind: it shows only on another user's
        // post whose author relationship is 0 or 2. The follow observer bound further down can
        // change it again.
        if (!model.is_self && (model.author.relationship == 0 || model.author.relationship == 2)) {
            holder.binding.followTv.visibility = View.VISIBLE
        } else {
            holder.binding.followTv.visibility = View.GONE
        }
        val collection = model.collection
        // The collection is read only when it is a JSON object, and its id and title fields are
        // each optional.
        if (collection != null && collection.isJsonObject) {
            val collectId: String? = collection.asJsonObject["id"]?.asString
            val favoriteTitle = collection.asJsonObject["title"]?.asString
            holder.binding.favoritesInclude.visibility = View.VISIBLE
            // Tapping the favorites badge opens the collection by its id.
            holder.binding.favoritesInclude.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val loadService = this@PkItemController.loadServer(IFavoriteInfo::class.java)
                    loadService.start(collectId!!)
                }
            })
            holder.binding.favoritesInclude.findViewById<TextView>(R.id.favotite_title_tv).text = favoriteTitle
            holder.binding.favoritesInclude.findViewById<TextView>(R.id.favotite_title_tv).setBackgroundResource(R.drawable.bg_f5f5f5_r6)
        } else {
            holder.binding.favoritesInclude.visibility = View.GONE
        }
        // Sets post-time visibility for this bind and overrides what updateTimeVisibility set
        // above.
        holder.binding.postTimeTv.visibility = if (model.show_create_time) View.VISIBLE else View.GONE
        // Opening the details page also records a post_click action with the trace info.
        holder.itemView.setOnClickListener(View.OnClickListener {
            DynamicDetailsActivity.start(model.post_id, src)
            BuriedPointULManager.recordAction("post_click", "post_all", model.post_id, model.trace_info)
        })
        (holder.binding.followTv.context as? FragmentActivity)?.let { activity ->
            followStateRelease?.invoke()
            // Runs only when the label's context is a FragmentActivity. The previous observer was
            // just released, so the controller never holds two registrations.
            val followState = FollowButtonBinder.bindAuthor(model.author, holder.binding.followTv, job)
            // The observer uses the activity as lifecycle owner and toggles the label on each
            // follow state it receives.
            followState.observe(activity, FollowVisibilityObserver(holder.binding.followTv, this, holder))
            // Kept so that onUnbind or the next bind can remove this activity's observers from the
            // LiveData.
            followStateRelease = { followState.removeObservers(activity) }
        }

        onBound?.invoke(holder, model)
    }

    /**
     * Called from onViewAttached, so each reattachment records another show.
     */
    fun trackShow() {
        BuriedPointULManager.recordAction("post_show", "post_all", model.post_id, model.trace_info)
    }


    /**
     * A null showPostTime leaves the label as it is.
     */
    fun updateTimeVisibility(holder: PkViewHolder) {
        showPostTime?.let {
            if (it) {
                holder.binding.postTimeTv.visibility = View.VISIBLE
            } else {
                holder.binding.postTimeTv.visibility = View.GONE
            }
        }

    }

    /**
     * A liked comment gets the iconloved drawable, and any other gets iconzan.
     */
    private fun commentIcon(comment: Comment): Drawable? =
            if (comment.in_like) R.drawable.src_assets_images_iconloved.getDrawable() else R.drawable.src_assets_images_iconzan.getDrawable()
    class PkViewHolder(itemView: View) : ItemViewHolder(itemView) {

        // The binding is made once per holder from its item view, so every rebind reuses the same
        // binding.
        var binding: ItemDynamicPkBinding = DataBindingUtil.bind(itemView)!!
    }

    /**
     * Stateless factory shared by every controller of this type.
     */
    object PkViewHolderFactory : CementBinderRegistry.ViewHolderCreator<PkViewHolder> {
        override fun create(view: View) = PkViewHolder(view)

    }

    class CommentClickListener(private val comments: List<Comment>, private val controller: PkItemController, holder: PkViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Always uses the first comment, the only one the preview shows.
            controller.loadServer(IUserInfo::class.java).skipPage(comments[0].author.uid)
        }
    }
    class CommentAvatarClickListener(private val comments: List<Comment>,
                                     private val controller: PkItemController,
                                     private val holder: PkViewHolder) : View.OnClickListener {
        /**
         * Nothing is sent when the first comment has no comment_id. The icon is redrawn only from
         * the Comment returned in the response data.
         */
        override fun onClick(v: View?) {
            controller.job?.launch {
                val response = comments[0].comment_id?.let { Http.instance.createService(DynamicApi::class.java).likeComment(it) }
                response?.data?.let {
                    holder.binding.commentLikeIv.setImageDrawable(controller.commentIcon(it))
                }
            }
        }

    }

    /**
     * Sends likePost and redraws the praise button from the returned Dynamic. controller.model
     * is replaced by the returned Dynamic. The details change is published only when showPostTime is true.
     */
    class PraiseClickListener(private val controller: PkItemController, private val holder: PkViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            controller.job?.launch {
                Http.instance.createService(DynamicApi::class.java).likePost(controller.model.post_id).data?.let {
                    // Replacing the model keeps later binds and the next like request in line with
                    // the server's state.
                    controller.model = it
                    if (controller.showPostTime == true) {
                        loadServer(IDynamic::class.java).dynamicDetailsChange(Operation.EDIT, controller.model.post_id)
                    }
                    // Redraws from the returned Dynamic, which also reinstalls a listener for the
                    // same controller and holder.
                    controller.bindPraise(holder, it)
                }
            }

        }
    }

    /**
     * Called from onBind and after each like, so the listener, count and icon are always set
     * together.
     */
    private fun bindPraise(holder: PkViewHolder, dynamic: Dynamic) {
        holder.binding.praiseTriggerBtn.setOnClickListener(PraiseClickListener(this, holder))
        holder.binding.praiseTriggerBtn.text = dynamic.like_num.toString()
        val drawable = if (dynamic.in_like) {
            R.drawable.src_assets_images_iconliked.getDrawable()
        } else {
            R.drawable.src_assets_images_iconlike.getDrawable()
        }
        // setCompoundDrawables draws a drawable at its existing bounds, so the icon is sized to a
        // 20dp square first.
        drawable?.setBounds(0, 0, R.dimen.dp_20.getDimensionPixelSize(),
                R.dimen.dp_20.getDimensionPixelSize())
        holder.binding.praiseTriggerBtn.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Holds the vote UI for one bind. data is the controller's model object, and scope is the
     * controller's job.
     */
    class PkState(val holder: PkViewHolder, val data: Dynamic, private val scope: CoroutineScope?, val showPk: Boolean?) {
        // 2 - 未投票，3 - 已投票，1 - 刚投票（结果带动画）
        var state: Int = if (data.user_rate.has_rated) {
            3
        } else {
            2
        }
        //绑定状态
        fun bindState() {

            // State 2 shows tappable options and hides the result bars. States 1 and 3 both show
            // results and differ only in whether the bars animate. Any other value leaves the
            // views as they are.
            when (state) {
                2 -> {
                    holder.binding.pkIntrumantContainer.visibility = View.GONE
                    holder.binding.pkIntrumantContainer2.visibility = View.GONE
                    setOptionStyle(holder.binding.textTextMultiLine1, true)
                    setOptionStyle(holder.binding.textTextMultiLine2, true)

                    holder.binding.textTextMultiLine1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Votes only after login succeeds; a failed login does nothing.
                            requireLoginReportTrue(this@PkState) { loginSuccess ->
                                if (!loginSuccess) return@requireLoginReportTrue
                                // The payload maps each option text to "1" for the tapped option
                                // and "0" for the other. For example, options "A" and "B" with the
                                // first tapped give {"A":"1","B":"0"}.
                                Gson().toJson(JsonObject().apply {
                                    addProperty(holder.binding.textTextMultiLine1.text.toString(), "1")
                                    addProperty(holder.binding.textTextMultiLine2.text.toString(), "0")
                                }).let { submitVote(it) }
                            };

                        }

                    });
                    holder.binding.textTextMultiLine2.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            requireLoginReportTrue(this@PkState) { loginSuccess ->
                                if (!loginSuccess) return@requireLoginReportTrue
                                Gson().toJson(JsonObject().apply {
                                    addProperty(holder.binding.textTextMultiLine1.text.toString(), "0")
                                    addProperty(holder.binding.textTextMultiLine2.text.toString(), "1")
                                }).let { submitVote(it) }
                            };

                        }

                    });
                }
                1 -> {
                    holder.binding.pkIntrumantContainer.visibility = View.VISIBLE
                    holder.binding.pkIntrumantContainer2.visibility = View.VISIBLE
                    setOptionStyle(holder.binding.textTextMultiLine1, false)
                    setOptionStyle(holder.binding.textTextMultiLine2, false)
                    // The option whose user_rate score equals 1 gets the selected marker.
                    setScaleIndicator(holder.binding.scaleIndicatorSelectedIv, holder.binding.scaleIndicatorColumnarV, data.user_rate.scores[0] == 1f)
                    setScaleIndicator(holder.binding.scaleIndicatorSelectedIv2, holder.binding.scaleIndicatorColumnarV2, data.user_rate.scores[1] == 1f)
                    // Just voted, so the bars grow from zero.
                    animateBar(holder.binding.scaleIndicatorColumnarV, getScoreRatio(0))
                    animateBar(holder.binding.scaleIndicatorColumnarV2, getScoreRatio(1))
                    // Percentages come from getPercent, so the two labels never add up to more
                    // than 100.
                    holder.binding.scaleIndicatorRateTv.text = getPercent(0).toString() + "%"
                    holder.binding.scaleIndicatorRateTv2.text = getPercent(1).toString() + "%"
                }
                3 -> {
                    holder.binding.pkIntrumantContainer.visibility = View.VISIBLE
                    holder.binding.pkIntrumantContainer2.visibility = View.VISIBLE
                    setOptionStyle(holder.binding.textTextMultiLine1, false)
                    setOptionStyle(holder.binding.textTextMultiLine2, false)
                    setScaleIndicator(holder.binding.scaleIndicatorSelectedIv, holder.binding.scaleIndicatorColumnarV, data.user_rate.scores[0] == 1f)
                    setScaleIndicator(holder.binding.scaleIndicatorSelectedIv2, holder.binding.scaleIndicatorColumnarV2, data.user_rate.scores[1] == 1f)
                    // Already voted when bound, so the bars jump straight to their final height.
                    animateBar(holder.binding.scaleIndicatorColumnarV, getScoreRatio(0), false)
                    animateBar(holder.binding.scaleIndicatorColumnarV2, getScoreRatio(1), false)
                    holder.binding.scaleIndicatorRateTv.text = getPercent(0).toString() + "%"
                    holder.binding.scaleIndicatorRateTv2.text = getPercent(1).toString() + "%"
                }
                else -> {

                }
            }
        }

        /**
         * Sends the vote. On a non-null result it copies user_rate and post_rate into data,
         * switches to state 1 and rebinds so the bars animate. If the result is null, the view
         * stays in state 2.
         */
        private fun submitVote(option: String) {
            scope?.launch {
                val response = Http.instance.createService(DynamicApi::class.java).ratePost(data.post_id, option)
                val data = response.data
                if (data != null) {
                    this@PkState.data.user_rate = data.user_rate
                    this@PkState.data.post_rate = data.post_rate
                    state = 1
                    // showPk holds the controller's showPostTime.
                    if (showPk == true) {
                        loadServer(IDynamic::class.java).dynamicDetailsChange(Operation.EDIT, this@PkState.data.post_id)
                    }
                    bindState()
                }
            }
        }

        /**
         * Rounds each ratio to a whole percent. When the two rounded values exceed 100, the option
         * the user did not pick loses 1. For example, post scores 1 and 7 give ratios 0.125 and
         * 0.875, which round to 13 and 88 (sum 101). If the user's last nonzero score is at index
         * 1, index 0 shows 12 and index 1 stays 88.
         */
        private fun getPercent(index: Int): Int {

            // This is -1 when all of the user's scores are zero, and then a pair over 100 loses 1
            // on both sides.
            val scoreIndex = data.user_rate.scores.indexOfLast { it != 0f };
            val ratio = getScoreRatio(0)
            val ratio2 = getScoreRatio(1)
            var percent_1 = (ratio * 100f).roundToInt()
            var percent_2 = (ratio2 * 100f).roundToInt()
            // 四舍五入后两项之和超过 100 时，未被用户选中的一项减 1
            val p1p2over100 = percent_1 + percent_2 > 100
            return if (index == 0) {
                if (p1p2over100 && scoreIndex != 0) (percent_1 - 1) else percent_1
            } else {
                if (p1p2over100 && scoreIndex != 1) (percent_2 - 1) else percent_2
            }
        }


        /**
         * 根据选项获取所在投票选项的结果占比
         */
        private fun getScoreRatio(voteIdx: Int) = (data.post_rate.scores[voteIdx] * 1f / (data.post_rate.scores[0] + data.post_rate.scores[1]) * 1f)

        /**
         * Bar height is the ratio times 120dp in pixels, at a fixed 5dp width; a ratio of 0.25
         * gives a quarter of that height. With animator false the size is set at once; otherwise
         * the bar grows from 0 over 1000 ms.
         */
        private fun animateBar(view: View, ratio: Float, animator: Boolean = true) {
            val maxHeight = R.dimen.dp_120.getDimensionPixelSize().toFloat()
            val finalHeight = ratio * maxHeight;
            if (!animator) {
                view.setSize(
                        R.dimen.dp_5.getDimensionPixelSize().toFloat(),
                        finalHeight
                )
                return
            }
            val animator = ValueAnimator.ofFloat(
                    0f,
                    finalHeight)
            animator.duration = 1000;
            animator.addUpdateListener(BarAnimatorListener(animator, view))
            animator.start()
        }

        /**
         * The picked option gets the bg_c7b370_r100 background and shows its selected icon. The
         * other option gets bg_d8d8d8_r100 and hides the icon.
         */
        private fun setScaleIndicator(iv: ImageView, bgView: View, show: Boolean) {
            if (show) {
                bgView.setBackgroundResource(R.drawable.bg_c7b370_r100)
                iv.visibility = View.VISIBLE
            } else {
                bgView.setBackgroundResource(R.drawable.bg_d8d8d8_r100)
                iv.visibility = View.GONE
            }
        }

        /**
         * Options that are not clickable also get an empty click listener. It replaces the vote
         * listener from state 2, so a tap after voting does nothing.
         */
        private fun setOptionStyle(textview: TextView, clickable: Boolean) {
            textview.isClickable = clickable
            textview.let {
                if (clickable)
                    it.let { tv ->
                        tv.setTextColor(R.color.color_C7B370.getColor())
                        tv.background = R.drawable.bg_pk_input.getDrawable()
                    }
                else
                    it.let { tv ->
                        tv.setTextColor(R.color.color_999999.getColor())
                        tv.background = R.drawable.bg_pk_not_input.getDrawable()
                        tv.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {

                            }

                        })
                    }
            }
        }

        /**
         * Resizes the bar on each frame to the animated height at 5dp width, and removes all
         * update listeners once the animation reaches its end.
         */
        class BarAnimatorListener(private var animator: ValueAnimator, private var view: View) : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {

                view.setSize(R.dimen.dp_5.getDimensionPixelSize().toFloat(), animator.animatedValue as Float)
                if (animator.animatedFraction >= 1) {
                    this.animator.removeAllUpdateListeners()
                }
            }

        }

    }

    /**
     * A true value hides the follow label, and a false value shows it, except on the user's own post.
     */
    class FollowVisibilityObserver(private val label: TextView, private val controller: PkItemController, private val holder: PkViewHolder) : Observer<Boolean> {

        override fun onChanged(t: Boolean) {
            // Own posts never show the label, whatever the follow state is.
            if (t || controller.model.is_self) {
                holder.binding.followTv.visibility = View.GONE
            } else {
                holder.binding.followTv.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Forwards a click to the item view, reusing its listener that opens the details page.
     */
    class HolderClickListener(private val data: PkViewHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            data.itemView.performClick()
        }
    }

    /**
     * Clickable span for a topic inside text, which opens that topic when tapped.
     */
    class TopicSpan(var data: Topic, var onTopicClick: ((View) -> Unit)?) : ClickableSpan() {
        override fun onClick(view: View) {
            val actionGoto = data.actionGoto
            // Without an actionGoto, this opens topic details with source "post". Otherwise the
            // scheme goes to SchemeGoto. onTopicClick runs after either path.
            if (actionGoto.isNullOrEmpty()) {
                loadServer(ITopic::class.java).startTopicDetails(data.topic_id, "post")
            } else SchemeGoto.handleSchemeGoto(data.actionGoto)
            onTopicClick?.invoke(view)
        }

        /**
         * Draws the topic in a fixed color with no underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.setColor(Color.parseColor("#89C3EB"))
            ds.setUnderlineText(false)
        }

    }

}
