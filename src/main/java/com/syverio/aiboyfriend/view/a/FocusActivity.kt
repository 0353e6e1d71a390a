/*
 * Runs a focus screen that, on create, wires click listeners and observers on FocusViewModel
 * before asking it to fetch the focus index. The index result fills the reward icon, the toggle
 * background, the target chips, the tips text and the duration wheel, and the chosen wheel entry
 * and chip are written back into the view model. A countdown state flow, mirrored into LiveData,
 * switches which layouts are visible and opens the result dialog. A separate countdown LiveData
 * drives the progress ring, and a voice LiveData sets and spins the cover image. Back presses are
 * ignored while the state is 1, and destroying the activity may stop audio playback.
 */
package com.syverio.aiboyfriend.view.a

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import app.util.StatusBarUtils
import app.util.ResourceUtils as DimenHelper
import app.util.FieldReflector as ReflectUtils
import com.syverio.aiboyfriend.TimeUtils
import app.util.AppContextHolder as AppContext
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.WowAudioPlayService
import com.syverio.aiboyfriend.databinding.ActivityFocusBinding
import com.syverio.aiboyfriend.model.FocusApi
import com.syverio.aiboyfriend.player.sleep.SleepController
import com.syverio.aiboyfriend.view.dialog.CancelFocusTipsDialog
import com.syverio.aiboyfriend.view.dialog.CreateFocusTargetDialog
import com.syverio.aiboyfriend.view.dialog.FocusAudioPanelFragment
import com.syverio.aiboyfriend.view.dialog.FocusResultDialog
import com.syverio.aiboyfriend.viewmodel.FocusViewModel
import com.zenmerex.account.model.AccountApi
import com.zenmerex.base.BaseToolbarActivity
import app.toolbar.CustomToolbar as DefaultToolbarConfig
import app.toolbar.BaseToolbar as ToolbarConfig
import app.image2.ImageLoader
import app.network.Http as RemoteRetrofit
import com.zenmerex.share.mvvm.view.dialog.MeteorH5DialogFragment
import com.syverio.aiboyfriend.LinkSpanHelper
import java.net.URLDecoder
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners

class FocusActivity : BaseToolbarActivity() {

    /**
     * Set in onCreate. Most view access below goes through safe calls on it.
     */
    var binding: ActivityFocusBinding? = null

    /**
     * Obtained with ViewModelProvider(this), so it is scoped to this activity and outlives
     * configuration changes.
     */
    var viewModel: FocusViewModel? = null

    /**
     * The single animator that spins the cover. It is replaced for each voice with a URL and
     * cancelled on an empty URL and on states 2 and 3.
     */
    var rotationAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        StatusBarUtils.setTransparentStatusBar(window)
        binding = ActivityFocusBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }
        viewModel = ViewModelProvider(this).get(FocusViewModel::class.java)
        binding?.coverImage.setRoundedCorners(DimenHelper.getDimension(this, R.dimen.dp_15))
        setupClickListeners()
        observeIndexResult()
        observeFocusState()
        observeProgress()
        observePlayVoice()
        // All observers are registered before the fetch is started.
        viewModel?.fetchFocusIndexFromRemote()
    }

    override fun getToolbarConfig(): ToolbarConfig {
        // The cast requires the base config to be a DefaultToolbarConfig; any other type throws
        // ClassCastException.
        return (super.getToolbarConfig() as DefaultToolbarConfig).apply {
            backgroundColor = Color.WHITE
        }
    }

    private fun observeIndexResult() {
        viewModel?.indexResult?.observe(this, Observer {
            // A null result changes nothing, so the views keep whatever the previous result put
            // there.
            if (it == null) {
                return@Observer
            }
            ImageLoader.with(this).load(it.icon_reward).into(object : CustomTarget<Drawable?>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                    // setCompoundDrawables draws with the drawable's own bounds, so the icon must
                    // be sized here, to 14dp square, before it is attached.
                    resource.setBounds(0, 0, DimenHelper.getDimension(this@FocusActivity, R.dimen.dp_14), DimenHelper.getDimension(this@FocusActivity, R.dimen.dp_14))
                    binding?.rewardText?.setCompoundDrawables(resource, null, null, null)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })

            ImageLoader.with(this).load(it.background).into(binding?.tipsToggle!!)

            // Shown only when the result has a reward. Clicking the reward text hides it again.
            findViewById<View>(R.id.reward_tips_btn).visibility = if (it.has_reward) View.VISIBLE else View.GONE

            // Clearing first makes each new result rebuild the chips instead of appending
            // duplicates. It also keeps the custom chip at index 0, which the click loop in
            // bindTargetView skips.
            binding?.targetContainer?.removeAllViews()
            // 添加自定义
            addTargetView(null)
            it.targets?.forEach {
                addTargetView(it)
            }

            // Builds the tips text with its link spans at 14dp and in the same highlight colour
            // used for the selected chip.
            binding?.tipsText?.text = LinkSpanHelper.buildSpannable(
                AppContext.getContext(),
                it.tips.content,
                it.tips.links,
                DimenHelper.getDimension(this@FocusActivity, R.dimen.dp_14),
                Color.parseColor("#ACAEEB")
            )

            binding?.durationWheel?.apply {
                adapter = DurationWheelAdapter(it)
                setCyclic(false)
                setItemsVisibleCount(3)
                // Stores the raw duration, not the divided value the wheel shows. For example, a
                // row shown as 25 stores 1500.
                setOnItemSelectedListener { index ->
                    viewModel?.focusDuration = it.durations[index]
                }
                // indexOf gives -1 when default_duration is not in durations, and that value goes
                // straight to currentItem.
                currentItem = it.durations.indexOf(it.default_duration)
            }

            binding?.durationWheel?.apply {
                // Reassigning layoutParams, rather than only mutating them, makes the view request
                // a new layout at 100dp width.
                layoutParams = layoutParams.apply {
                    width = DimenHelper.getDimension(this@FocusActivity, R.dimen.dp_100)
                }
            }
        })
    }

    private fun observeProgress() {
        viewModel?.countDownLiveData?.observe(this) {
            // Multiplying by 1000L widens the count to Long first, so large counts do not overflow
            // Int.
            val progressText = TimeUtils.formatDuration(it * 1000L)
            binding?.progressWheel?.setStepCountText(progressText)
            // Multiplying by 1f forces float division. For example, 900 left of 1500 gives
            // 900/1500*360 = 216.
            binding?.progressWheel?.setPercentage(((it * 1f) / viewModel!!.focusDuration * 360).toInt())
            binding?.targetName?.run {
                // Rewritten on every tick with the current target's name and a fixed suffix.
                text = viewModel?.target?.name + "中..."
            }
        }
    }

    private fun observePlayVoice() {
        viewModel?.voiceLiveData?.observe(this) {
            // A null voice only clears the cover. Playback and any running spin are left as they
            // are.
            if (it == null) {
                binding?.coverImage?.setImageDrawable(null)
                return@observe
            }
            // An empty URL clears the cover, resets playback in the view model, stops the spin and
            // returns the image to upright.
            if (it.url.isNullOrEmpty()) {
                binding?.coverImage?.setImageDrawable(null)
                viewModel?.resetPlayback()
                rotationAnimator?.cancel()
                lifecycleScope.launch {
                    // cancel leaves the view at whatever angle it had reached, so rotation is set
                    // back to 0 explicitly.
                    binding?.coverImage?.rotation = 0F
                }
                return@observe
            }
            binding?.coverImage?.visibility = View.VISIBLE
            binding?.coverImage?.let { cover ->
                ImageLoader.with(this).load(it.cover).into(cover)
            }
            // The old animator is cancelled before a new one is created, so two animators never
            // drive the same rotation property.
            rotationAnimator?.cancel()
            // A linear 0 to 360 degree sweep over 20000 ms, restarted forever, gives one full turn
            // every 20 seconds at constant speed.
            rotationAnimator = ObjectAnimator.ofFloat(binding?.coverImage, "rotation", 0f, 360f)
            rotationAnimator?.duration = 20000
            rotationAnimator?.interpolator = LinearInterpolator()
            rotationAnimator?.repeatCount = ObjectAnimator.INFINITE
            rotationAnimator?.repeatMode = ObjectAnimator.RESTART
            rotationAnimator?.start()
        }
    }

    private fun observeFocusState() {
        // mirrors the view model's focus state flow into a LiveData bound to this activity
        val countDownLive = MutableLiveData<Int?>(
            viewModel?.countDownFlow?.value)
        countDownLive.observe(this, Observer {
            // Null or any value outside 0 to 3 matches no branch and leaves visibility unchanged.
            when (it) {
                // State 0 shows the target chips and the action layout and hides the running
                // layout.
                0 -> {
                    binding?.targetContainer?.visibility = View.VISIBLE
                    binding?.actionLayout?.visibility = View.VISIBLE
                    binding?.runningLayout?.visibility = View.GONE
                    binding?.backButton?.visibility = View.VISIBLE
                }
                // State 1 hides the back button, consistent with onBackPressed ignoring back in
                // this state.
                1 -> {
                    binding?.actionLayout?.visibility = View.GONE
                    binding?.targetContainer?.visibility = View.GONE
                    binding?.runningLayout?.visibility = View.VISIBLE
                    binding?.backButton?.visibility = View.GONE
                    binding?.tipsText?.visibility = View.GONE
                    binding?.rewardText?.visibility = View.GONE
                    binding?.statisticsText?.visibility = View.GONE
                }
                // States 3 and 2 run identical branches. Each entry into either one shows a new
                // FocusResultDialog and stops the cover spin.
                3 -> {
                    binding?.targetContainer?.visibility = View.GONE
                    binding?.actionLayout?.visibility = View.GONE
                    binding?.runningLayout?.visibility = View.GONE
                    binding?.backButton?.visibility = View.VISIBLE
                    binding?.rewardText?.visibility = View.VISIBLE
                    binding?.statisticsText?.visibility = View.VISIBLE
                    FocusResultDialog().show(supportFragmentManager, "CreateFocusTargetDialog")
                    rotationAnimator?.cancel()
                    lifecycleScope.launch {
                        binding?.coverImage?.rotation = 0F
                    }
                }
                2 -> {
                    binding?.targetContainer?.visibility = View.GONE
                    binding?.actionLayout?.visibility = View.GONE
                    binding?.runningLayout?.visibility = View.GONE
                    binding?.backButton?.visibility = View.VISIBLE
                    binding?.rewardText?.visibility = View.VISIBLE
                    binding?.statisticsText?.visibility = View.VISIBLE
                    FocusResultDialog().show(supportFragmentManager, "CreateFocusTargetDialog")
                    rotationAnimator?.cancel()
                    lifecycleScope.launch {
                        binding?.coverImage?.rotation = 0F
                    }
                }
            }
        })
        lifecycleScope.launch {
            // Collects until lifecycleScope is cancelled on destroy, even while the activity is
            // stopped. LiveData holds the latest value and delivers it to the observer on the next
            // start.
            viewModel?.countDownFlow?.collect {
                countDownLive.value = it
            }
        }
    }

    /**
     * Appends one chip with 15/9dp padding, 19dp corners and a 10dp right margin. A null target
     * makes the custom chip, which opens CreateFocusTargetDialog.
     */
    fun addTargetView(target: FocusApi.Target?) {
        val view = TextView(this)
        view.setPadding(
            DimenHelper.getDimension(this, R.dimen.dp_15),
            DimenHelper.getDimension(this, R.dimen.dp_9),
            DimenHelper.getDimension(this, R.dimen.dp_15),
            DimenHelper.getDimension(this, R.dimen.dp_9))
        view.setRoundedCorners(
            DimenHelper.getDimension(this, R.dimen.dp_19))
        val param = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        param.rightMargin = DimenHelper.getDimension(this, R.dimen.dp_10)
        binding?.targetContainer?.addView(view, param)
        if (target == null) {
            view.text = "自定义"
            view.setBackgroundResource(R.drawable.bg_ffffff_r19_b_000000)
            view.setTextColor(Color.BLACK)

            view.setOnClickListener {
                CreateFocusTargetDialog().show(supportFragmentManager, "CreateFocusTargetDialog")
            }
        } else {
            bindTargetView(target, view)
        }
    }

    private fun bindTargetView(target: FocusApi.Target, view: TextView) {
        // A chip is highlighted only when its target id equals the view model's current target id.
        if (viewModel?.target?.id == target.id) {
            view.setBackgroundColor(Color.parseColor("#ACAEEB"))
            view.setTextColor(Color.BLACK)
        } else {
            view.setBackgroundColor(Color.WHITE)
            view.setTextColor(Color.BLACK)
        }
        view.text = target.name
        // The tag carries the target so that a click can re-bind its sibling chips.
        view.tag = target
        view.setOnClickListener {
            // The selection is stored first, so the re-binding below highlights the chip that was
            // just clicked.
            viewModel?.target = target
            binding?.targetContainer?.let {
                for (i in 0 until it.childCount) {
                    // Index 0 holds the custom chip, which has no Target tag, so casting its tag
                    // would fail.
                    if (i == 0) {
                        continue
                    }
                    // Every child after index 0 is assumed to be a TextView tagged with a Target.
                    // Re-binding also replaces each chip's click listener.
                    val childView = it.getChildAt(i) as TextView
                    val localTarget = childView.tag as FocusApi.Target
                    bindTargetView(localTarget, childView)
                }
            }
        }
    }

    private fun setupClickListeners() {
        binding?.backButton?.setOnClickListener {
            finish()
        }

        binding?.startButton?.setOnClickListener {
            // fills the progress ring completely before the focus starts
            ReflectUtils.setFieldValue(binding?.progressWheel, "mPercentage", 360)
            viewModel?.startFocusWithManual()
        }

        binding?.cancelButton?.setOnClickListener {
            CancelFocusTipsDialog().show(supportFragmentManager, "CancelFocusTipsDialog")
        }

        binding?.audioPanel?.setOnClickListener {
            FocusAudioPanelFragment.show(supportFragmentManager)
        }

        binding?.rewardText?.setOnClickListener {
            // The reward tips button is hidden once the reward page has been opened.
            findViewById<View>(R.id.reward_tips_btn).visibility = View.GONE
            // Nothing happens when the result or its goto_reward is missing.
            viewModel?.indexResult?.value?.goto_reward?.run {
                gotoWebUrl(this)
            }
        }

        binding?.statisticsText?.setOnClickListener {
            viewModel?.indexResult?.value?.goto_statistics?.run {
                gotoWebUrl(this)
            }
        }

        binding?.tipsToggle?.setOnClickListener {
            // Each click flips the tips text between visible and gone.
            if (binding?.tipsText?.visibility == View.VISIBLE) {
                binding?.tipsText?.visibility = View.GONE
            } else {
                binding?.tipsText?.visibility = View.VISIBLE
            }
        }
    }

    private fun gotoWebUrl(url: String) {
        // Strips the fixed scheme prefix, if present, and then percent-decodes the rest. For
        // example, %2F becomes a slash.
        val url = URLDecoder.decode(url.replace("handsome://webpage?page=custom&url=", ""), "utf-8")
        lifecycleScope.launch {
            val param = mutableMapOf("page" to "custom", "url" to url)
            // Any exception from the request becomes null, so a failed lookup opens nothing.
            val result = try {
                RemoteRetrofit.getService(AccountApi::class.java)
                    .getH5Info(param)
            } catch (e: Exception) {
                null
            }
            // A dialog opens only when ec is 0 and the response carries a non-null url.
            if (result?.ec == 0) {
                val url = result.data?.url
                if (url != null) {
                    MeteorH5DialogFragment.show(supportFragmentManager, url)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back is swallowed while the state is 1. The back button is also hidden then.
        if (viewModel?.countDownFlow?.value == 1) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped only when it is playing and no sleep task is running, so audio under
        // a sleep task continues after this screen closes.
        if (WowAudioPlayService.isPlaying() && SleepController.getRunningTask() == null) {
            WowAudioPlayService.stopPlayback()
        }
    }

}
