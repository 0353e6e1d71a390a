/*
 * Shows a waiting screen while a boyfriend is generated: four round avatar slots in a square box
 * cycle through random pictures, three dots light in turn, and a tip line rotates. loadData builds
 * the slots and starts the avatar chain, where each finished pop-in calls showNextAvatar, which
 * fades the oldest of two shown slots and pops a random free one. shownAvatars is shared by the
 * pop-in, fade-out and pick steps. After about eight seconds the dot loop shows a timeout toast
 * and finishes the activity.
 */
package com.syverio.aiboyfriend.view.fragment

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.syverio.aiboyfriend.R
import com.zenmerex.BaseTabOptionSimpleFragment
import app.util.ResourceUtils as DimensionUtils
import app.util.AppUtils
import kotlinx.android.synthetic.main.fragment_generate_loadding.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners

/**
 * 男友生成loading页面
 */
class FullGenerateLoadingFragment : BaseTabOptionSimpleFragment() {

    /**
     * 配置layout文件id
     */
    override fun getLayoutId(): Int = R.layout.fragment_generate_loadding

    /**
     *  一旦展示头像annimator结束 会从一个pool中随机选择头像
     *  没有头像的时候重新生成头像
     *  随机从列表中选择头像位置展示
     *
     */
    private val avatarResIdsInit =
        arrayListOf(
            R.mipmap.actor_avatar_1, R.mipmap.actor_avatar_2, R.mipmap.actor_avatar_3,
            R.mipmap.actor_avatar_4, R.mipmap.actor_avatar_5, R.mipmap.actor_avatar_6,
            R.mipmap.actor_avatar_7, R.mipmap.actor_avatar_8, R.mipmap.actor_avatar_9,
            R.mipmap.actor_avatar_10, R.mipmap.actor_avatar_11, R.mipmap.actor_avatar_12,
            R.mipmap.actor_avatar_13, R.mipmap.actor_avatar_14, R.mipmap.actor_avatar_15,
            R.mipmap.actor_avatar_16, R.mipmap.actor_avatar_17, R.mipmap.actor_avatar_18,
            R.mipmap.actor_avatar_19, R.mipmap.actor_avatar_20, R.mipmap.actor_avatar_21,
            R.mipmap.actor_avatar_22
        )

    private var avatarContainer: RelativeLayout? = null
    /**
     * Picture ids not yet shown this round; an id leaves only when its pop-in ends, and the pool
     * refills from all 22 ids once empty.
     */
    private var avatarResPool = avatarResIdsInit.toMutableList()
    /**
     * The four corner slots, set in loadData; showNextAvatar picks only from these.
     */
    private var avatarViews: List<ImageView> = arrayListOf()
    /**
     * Slots popped in and not yet faded out, oldest first; the head is the one faded when a third
     * is due.
     */
    private val shownAvatars = mutableListOf<ImageView>()

    override fun initView(view: View) {
    }

    override fun loadData() {
        avatarViews = arrayListOf(
            createAvatarView(0),
            createAvatarView(1),
            createAvatarView(2),
            createAvatarView(3)
        )
        // Starts the self-continuing avatar chain, so avatarViews must be filled before this call.
        showNextAvatar()

        //点的变化
        AppUtils.getScope(viewModel).launch {
            val start = System.currentTimeMillis()
            val dots = arrayListOf(
                point_1_iv2,
                point_1_iv,
                point_1_iv3,
            )
            // One tick per 300 ms, with i % 3 moving the lit dot along the list; the timeout below
            // is the only exit and ends it after at most 27 ticks (27 × 300 = 8100 > 8000).
            for (i in 0 until Int.MAX_VALUE) {
                dots.forEach {
                    it.setImageResource(R.drawable.bg_point_d8d8d8)
                }
                dots[i % dots.size].setImageResource(R.drawable.bg_point_fd9cc8)
                delay(300)
                var currenttime = System.currentTimeMillis()
                // Checked only after each delay, so the timeout can fire up to one tick late.
                if (currenttime - start > 8000) {
                    AppUtils.toast(this, "生成男友超时！")
                    activity?.finish()
                    break
                }
            }
        }

        //底部文字的变化
        val tipTexts = arrayListOf(
            "小哇正在为你生成专属虚拟男友",
            "男友皆为AI技术生成，并不存在于现实世界",
            "他能为你带来温暖和快乐",
        )
        AppUtils.getScope(viewModel).launch {
            // i % 3 cycles the three tips once a second; there is no exit, so it runs until its
            // scope is cancelled.
            for (i in 0 until Int.MAX_VALUE) {
                tips_tv.text = tipTexts[i % tipTexts.size]
                delay(1000)
            }
        }
    }

    fun createAvatarView(idx: Int): ImageView {
        // Built on the first call only and shared by all four slots.
        if (avatarContainer == null) {

            //规划以下头像的位置
            val padding = DimensionUtils.getDimen(R.dimen.dp_23)
            val avatarSize = DimensionUtils.getDimen(R.dimen.dp_322)
            val bottomMargin = DimensionUtils.getDimen(R.dimen.dp_134)

            // Centres the box: a 1080 px screen and a 900 px box give leftMargin 90.
            val leftMargin = (DimensionUtils.getScreenWidth() - avatarSize) / 2

            avatarContainer = RelativeLayout(
                activity
            )
            // Both sizes reduce to avatarSize, so the box is square.
            val lp = ConstraintLayout.LayoutParams(
                bottomMargin + avatarSize - bottomMargin,
                avatarSize + leftMargin - leftMargin
            )
            // Pins the container to the root's top and start.
            lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            lp.leftMargin = leftMargin
            // The top offset reuses bottomMargin's value.
            lp.topMargin = bottomMargin
            avatarContainer?.setPadding(padding, padding, padding, padding)
            // Requires the fragment's root view to be a ConstraintLayout that already exists.
            val constraintLayout = view as ConstraintLayout
            constraintLayout.addView(avatarContainer, lp)
        }

        val avatarSize = DimensionUtils.getDimen(R.dimen.dp_48)
        val result = ImageView(
            activity
        )
        // Radius is half the 48dp size, so each slot is drawn round.
        result.setRoundedCorners(DimensionUtils.getDimen(R.dimen.dp_24))
        result.visibility = View.GONE
        val lp = RelativeLayout.LayoutParams(avatarSize, avatarSize)
        // Index 0 keeps the default top-left place; 1 is top-right, 2 bottom-left, 3 bottom-right.
        when (idx) {
            1 -> {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

            }

            2 -> {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }

            3 -> {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
        }
        avatarContainer?.addView(result, lp)
        return result
    }

    fun popInAvatar(img: ImageView) {
        img.visibility = View.VISIBLE
        img.alpha = 1f
        if (avatarResPool.isEmpty()) {
            avatarResPool = avatarResIdsInit.toMutableList()
        }

        val avatarResId = avatarResPool.random()
        img.setImageResource(avatarResId)
        var animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 1000
        animator.addUpdateListener {
            // Once the fragment is detached the chain stops here, and no further slot is touched.
            if (!isAdded) {
                it.removeAllUpdateListeners()
                it.cancel()
                return@addUpdateListener
            }
            val scale = it.animatedValue as Float
            img.scaleX = scale
            img.scaleY = scale
            // Relies on the last frame reporting exactly 1f; then the id is spent, the slot joins
            // shownAvatars and the next pop-in starts at once.
            if (scale == 1f) {
                avatarResPool.remove(avatarResId)

                it.removeAllUpdateListeners()
                shownAvatars.add(img)
                showNextAvatar()
            }
        }
        animator.start()
    }

    private fun fadeOutAvatar(img: ImageView) {
        var animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 900
        animator.addUpdateListener {
            if (!isAdded) {
                it.removeAllUpdateListeners()
                it.cancel()
                return@addUpdateListener
            }
            val alpha = it.animatedValue as Float
            img.alpha = alpha
            // Removing the slot frees it for later picks; the 900 ms fade ends before the parallel
            // 1000 ms pop-in does.
            if (alpha == 0f) {
                it.removeAllUpdateListeners()

                shownAvatars.remove(img)
            }
        }
        animator.start()
    }

    private fun showNextAvatar() {
        // Trace: after A and B pop in, A fades while C pops; A leaves the list before C ends, so
        // the next pick sees [B, C] and fades B.
        if (shownAvatars.size >= 2) {
            val first = shownAvatars.firstOrNull()
            if (first != null) {
                fadeOutAvatar(first)
            }
        }
        // At each pick at most two of the four slots are listed, so random never gets an empty
        // list; the fading slot is still listed and so is not reused.
        val nextAvatar = avatarViews.filter { !shownAvatars.contains(it) }.random()
        popInAvatar(nextAvatar)
    }

    /**
     * Only delegates; the animators stop themselves through their isAdded checks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
