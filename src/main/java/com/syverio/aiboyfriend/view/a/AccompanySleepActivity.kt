/*
 * A sleep-companion screen that switches between a light-on and a light-off scene. It shows either
 * audio category entries or a playback bar, depending on whether the shared WowAudioPlayService
 * has a current URL. onCreate builds the view, loads categories and tips in a coroutine, then
 * setupObserver subscribes to the view model's LiveData and to the service's currentUrl and
 * playState flows. Play state drives the Lottie scenes and the spinning cover. The current URL
 * drives the bar's scrolling title and cover image, and the view model's timer flow drives the
 * timer button. onDestroy releases the player and cancels the rotation and scroll animators.
 */
package com.syverio.aiboyfriend.view.a

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.WowAudioPlayService
import com.syverio.aiboyfriend.databinding.ActivityAccompanySleepBinding
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.syverio.aiboyfriend.view.dialog.AudioElementsDialogFragment
import com.syverio.aiboyfriend.view.dialog.SleepTimerDialogFragment
import com.syverio.aiboyfriend.viewmodel.SleepViewModel
import com.zenmerex.base.BaseToolbarActivity
import com.syverio.aiboyfriend.SingleEventObserver
import app.toolbar.CustomToolbar as DefaultToolbarConfig
import app.toolbar.BaseToolbar as IBaseToolbarConfig

import com.syverio.aiboyfriend.TimeUtils
import app.util.ResourceUtils as DimenHelper
import app.util.StatusBarUtils
import app.image2.ImageLoader
import app.image2.UserStore as SpUtils
import app.analytics.GrowingIoHelper as StatisticsTracker
import com.syverio.aiboyfriend.setPlayPauseIcon
import unnamed.setRoundedCorners as setRoundCorner

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * @description:陪睡页面
 */
class AccompanySleepActivity : BaseToolbarActivity() {

    var binding: ActivityAccompanySleepBinding? = null
    var viewModel: SleepViewModel? = null
    /**
     * Fades the light-off tip. It is cancelled and replaced on every switch to mode 1, so only one
     * fade runs at a time.
     */
    var fadeAnimator: ObjectAnimator? = null
    var mediaPlayer: MediaPlayer? = null
    /**
     * Created once by startRotation; syncRotation pauses or resumes it to follow the play state.
     */
    private var rotationAnimator: ObjectAnimator? = null
    /**
     * Collector that feeds the playback bar's title and cover. It is replaced on each
     * showPlayControlPopWindow call so collectors do not pile up.
     */
    private var coverJob: Job? = null
    /**
     * The current title animator. Being non-null also tells the draw listener that scrolling has
     * already begun.
     */
    var scrollAnimator: ValueAnimator? = null
    /**
     * Kept in a field so the previous listener can be removed before a new one is added.
     */
    var drawListener: ViewTreeObserver.OnDrawListener? = null

    /**
     * A null or empty URL shows the category entries. Otherwise the bar is wired up again through
     * showPlayControlPopWindow, which re-registers its click listeners and restarts its
     * collectors.
     */
    private fun updateControlVisibility() {
        if (WowAudioPlayService.currentUrl.value.isNullOrEmpty()) {
            binding?.audioGroupContainer?.visibility = View.VISIBLE
            binding?.playControlView?.visibility = View.GONE
        } else {
            showPlayControlPopWindow()
            binding?.audioGroupContainer?.visibility = View.GONE
            binding?.playControlView?.visibility = View.VISIBLE
        }
    }

    /**
     * The cover spins only in the START or RESUME states, which also hide the tips text. Any other
     * state pauses it, and pausing an animator that has not started has no effect.
     */
    fun syncRotation() {
        val ps = WowAudioPlayService.playState.value
        if (ps == WowAudioPlayService.PLAY_STATE_START || ps == WowAudioPlayService.PLAY_STATE_RESUME) {
            binding?.tipsTv?.visibility = View.GONE
            rotationAnimator?.resume()
        } else {
            rotationAnimator?.pause()
        }
    }

    /**
     * The view is inflated without attaching and then added by hand. A click stores the type in
     * SleepViewModel and sets showAudioElements, and the observer in setupObserver reacts by
     * opening the elements dialog.
     */
    private fun bindAudioElement(type: AiBoyFriendApi.AudioType) {
        val view =
            LayoutInflater.from(this).inflate(R.layout.view_audio_group_enter, binding?.audioGroupContainer, false)
        val textView = (view as ViewGroup).findViewById<TextView>(R.id.sub_title_tv)
        textView.text = type.sub_title
        view.setOnClickListener {
            SleepViewModel.selectAudioType(type.type)
            viewModel?.showAudioElements()?.value = true
        }
        binding?.audioGroupContainer?.addView(view)
    }

    /**
     * Any value other than 0 or 1 (such as -1) changes no views. It still refreshes the scene
     * animations and is passed on to setPlayMode.
     */
    fun observePlayMode() {
        viewModel?.sleepMode()?.observe(this) {
            // 0：开灯，1：关灯
            when (it) {
                0 -> {
                    binding?.lightOnSwitch?.visibility = View.VISIBLE
                    binding?.lightOnSwitch?.playAnimation()
                    binding?.lightOffSwitch?.visibility = View.GONE
                    binding?.lightBgIv?.setImageResource(R.mipmap.bg_sleep_on_light)
                    binding?.offLightLottie?.visibility = View.GONE
                    binding?.onLightLottie?.visibility = View.VISIBLE
                    binding?.offLightTipsTv?.visibility = View.GONE
                }
                1 -> {
                    binding?.lightOnSwitch?.visibility = View.GONE
                    binding?.lightOffSwitch?.visibility = View.VISIBLE
                    binding?.lightBgIv?.setImageResource(R.mipmap.bg_sleep_off_light)
                    binding?.offLightLottie?.visibility = View.VISIBLE
                    binding?.onLightLottie?.visibility = View.GONE
                    binding?.offLightTipsTv?.visibility = View.VISIBLE
                    binding?.tipsTv?.visibility = View.GONE
                    // Cancelling first and resetting alpha to 1 makes each entry into light-off
                    // mode restart the fade from fully visible, going linearly to 0 over 5000 ms.
                    fadeAnimator?.cancel()
                    binding?.offLightTipsTv?.alpha = 1f
                    fadeAnimator = ObjectAnimator.ofFloat(binding?.offLightTipsTv, "alpha", 1f, 0f)
                    fadeAnimator?.duration = 5000L
                    fadeAnimator?.interpolator = LinearInterpolator()
                    fadeAnimator?.start()
                }
                else -> {}
            }
            // Only the visible Lottie view is animated, because updateCoverAnimation returns early
            // for a GONE view.
            updateCoverAnimation(binding?.offLightLottie)
            updateCoverAnimation(binding?.onLightLottie)
            SleepViewModel.setPlayMode(it)
        }
    }

    private fun setScrollingText(view: TextView, text: String?) {
        scrollAnimator?.cancel()
        scrollAnimator = null
        // Clears the left-padding offset left over from an earlier marquee, so measuring and
        // centering start from an unshifted view.
        view.setPadding(0, view.paddingTop, view.paddingRight, view.paddingBottom)
        view.viewTreeObserver.removeOnDrawListener(drawListener)
        // 监听 TextView 的 onDraw 事件以计算文字宽度
        drawListener = ViewTreeObserver.OnDrawListener {
            // 移除监听器
            view.post {
                // Removal is posted because an OnDrawListener may not be removed from inside the
                // draw pass.
                view.viewTreeObserver.removeOnDrawListener(drawListener)
            }
            // Draws triggered by the animator's own padding changes reach this point before the
            // posted removal runs. This guard stops them from starting a second scroll.
            if (scrollAnimator != null) {
                return@OnDrawListener
            }
            // 文字宽度
            val textWidth = Paint().apply { textSize = view.textSize }
                .measureText(view.text.toString())
            // The width is measured with only the text size applied, not the view's typeface.
            // Example: text measuring 600 px in a 400 px view gets left gravity and scrolls; text
            // measuring 300 px stays centered.
            val parentWidth = view.measuredWidth
            // 设置文字居中
            view.gravity = Gravity.CENTER
            // 判断文字宽度是否大于控件宽度
            if (textWidth > parentWidth) {
                // 设置文字居左
                view.gravity = Gravity.LEFT
                startScrollOnce(view, textWidth.toInt())
            }
        }
        view.viewTreeObserver.addOnDrawListener(drawListener)
        // 设置文字
        view.text = text
    }

    /**
     * Moves the left padding from 0 to -textWidth over 8 s, sliding the text fully off the left
     * edge once. When the fraction reaches 1, the marquee loop takes over. Top, right and bottom
     * padding are set to 0 here.
     */
    private fun startScrollOnce(view: TextView, textWidth: Int) {
        scrollAnimator?.cancel()
        scrollAnimator = ValueAnimator.ofInt(0, -textWidth).apply {
            duration = 8000L
            addUpdateListener {
                view.setPadding(it.animatedValue as Int, 0, 0, 0)
                if (it.animatedFraction == 1f) {
                    startMarquee(view, textWidth)
                }
            }
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * The padding is value plus view width, so each 8 s cycle runs from the right edge to fully
     * off the left. Example: 600 px of text in a 400 px view goes from padding 400 to -600, then
     * restarts without end.
     */
    private fun startMarquee(view: TextView, textWidth: Int) {
        val parentWidth = view.measuredWidth
        // Called from the single-pass animator's final update, so this stops that animator before
        // the loop is stored in its place.
        scrollAnimator?.cancel()
        scrollAnimator =
            ValueAnimator.ofInt(0, -(textWidth + parentWidth)).apply {
                duration = 8000L
                addUpdateListener {
                    view.setPadding((it.animatedValue as Int) + parentWidth, 0, 0, 0)
                }
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                start()
            }
    }

    /**
     * A null view passes the GONE check, and the safe calls below then do nothing. While playing,
     * the scene loops forever; otherwise it is rewound to frame 0 and stopped.
     */
    fun updateCoverAnimation(view: LottieAnimationView?) {
        if (view?.visibility == View.GONE) {
            return
        }
        val ps = WowAudioPlayService.playState.value
        if (ps == WowAudioPlayService.PLAY_STATE_START || ps == WowAudioPlayService.PLAY_STATE_RESUME) {
            view?.repeatCount = LottieDrawable.INFINITE
            view?.playAnimation()
            binding?.tipsTv?.visibility = View.GONE
        } else {
            view?.progress = 0f
            view?.cancelAnimation()
        }
    }

    /**
     * Enter music plays at most once per formatted date, after a 1 s delay. The date is written
     * even when nothing played, while a null URL returns before the date is stored.
     */
    private fun schedulePlayEnterMusic(url: String?) {
        if (url == null) {
            return
        }
        lifecycleScope.launch {
            val today = TimeUtils.formatDate(System.currentTimeMillis())
            val key = "accompany_need_play_key"
            val value = SpUtils.get()?.getString(key, "") ?: ""
            if (value != today) {
                delay(1000L)
                mediaPlayer = MediaPlayer()
                mediaPlayer?.reset()
                mediaPlayer?.setDataSource(url)
                mediaPlayer?.prepareAsync()
                mediaPlayer?.setOnPreparedListener {
                    it.start()
                }
                mediaPlayer?.setOnErrorListener { _, _, _ ->
                    false
                }
            }
            SpUtils.get()?.putString(key, today)
        }
    }

    /**
     * SingleEventObserver wraps the dialog flag. True hides both the categories and the bar and
     * opens the dialog; false restores whichever one the current URL calls for.
     */
    fun setupObserver() {
        viewModel?.showAudioElements()?.observe(this, SingleEventObserver(Observer<Boolean> {
            if (it) {
                binding?.playControlView?.visibility = View.GONE
                binding?.audioGroupContainer?.visibility = View.GONE
                AudioElementsDialogFragment.show(supportFragmentManager)
            } else {
                updateControlVisibility()
            }
        }))
        observePlayMode()
        lifecycleScope.launch {
            WowAudioPlayService.currentUrl.collect {
                val noService = it.isNullOrEmpty()
                // Only the empty case changes views here. A non-empty URL gets the playback bar
                // through updateControlVisibility.
                if (!noService) {
                    // 有音频时，模式为 -1 则切换为开灯模式
                    if (viewModel?.sleepMode()?.value == -1) {
                        viewModel?.sleepMode()?.value = 0
                    }
                }
                // 没有音频时显示音频分类入口
                if (noService) {
                    binding?.audioGroupContainer?.visibility = View.VISIBLE
                    binding?.playControlView?.visibility = View.GONE
                }
            }
        }
        lifecycleScope.launch {
            WowAudioPlayService.playState.collect {
                updateCoverAnimation(binding?.offLightLottie)
                updateCoverAnimation(binding?.onLightLottie)
                syncRotation()
            }
        }
    }

    /**
     * Views are looked up with findViewById rather than the binding. Tapping the bar body reopens
     * the elements dialog.
     */
    fun showPlayControlPopWindow() {
        findViewById<View>(R.id.bottom_control_container).setOnClickListener {
            viewModel?.showAudioElements()?.value = true
        }
        findViewById<View>(R.id.last_btn).setOnClickListener {
            WowAudioPlayService.playPrevious()
        }
        findViewById<View>(R.id.next_btn).setOnClickListener {
            WowAudioPlayService.playNext()
        }
        findViewById<ImageView>(R.id.play_control_btn).setPlayPauseIcon(
            lifecycleScope,
            R.mipmap.icon_audio_play_large,
            R.mipmap.icon_audio_pause_large
        )
        findViewById<View>(R.id.play_timer_btn).setOnClickListener {
            SleepTimerDialogFragment.showSimple(supportFragmentManager)
        }

        val coverIv = findViewById<ImageView>(R.id.audio_tips_cover_iv)
        coverIv.setRoundCorner(DimenHelper.getDimen(this, R.dimen.dp_28))

        val audioNameTv = findViewById<TextView>(R.id.name_tv)
        this.coverJob?.cancel()
        this.coverJob = lifecycleScope.launch {
            WowAudioPlayService.currentUrl.collect {
                SleepViewModel.findAudioElement(it)?.let { element ->
                    setScrollingText(audioNameTv, element.name)
                    ImageLoader.with(this@AccompanySleepActivity).load(element.cover_url).into(coverIv)
                }
            }
        }

        val timerBtn = findViewById<TextView>(R.id.play_timer_btn)
        val noTimerBtn = findViewById<TextView>(R.id.play_no_timer_btn)
        // The no-timer button forwards to the timer button's click, so both open the same timer
        // dialog.
        noTimerBtn.setOnClickListener { timerBtn.performClick() }

        this.timerJob?.cancel()
        this.timerJob = lifecycleScope.launch {
            SleepViewModel.timerFlow().collect {
                // Seconds remaining are converted to milliseconds. Example: a duration of 1800
                // with 600 emitted gives 1,200,000 ms to format. An emitted 0 shows the no-timer
                // button instead.
                val time = (SleepViewModel.timerDuration() - it) * 1000L
                val text = TimeUtils.formatDuration(time)
                if (it == 0) {
                    timerBtn.visibility = View.GONE
                    noTimerBtn.visibility = View.VISIBLE
                } else {
                    noTimerBtn.visibility = View.GONE
                    timerBtn.visibility = View.VISIBLE
                    timerBtn.text = text
                }
            }
        }

        // start() begins from angle 0 on every call, and syncRotation then pauses the animator
        // right away if audio is not playing.
        startRotation()
        syncRotation()
    }

    /**
     * Timer collector, cancelled and replaced on each showPlayControlPopWindow call in the same
     * way as coverJob.
     */
    private var timerJob: Job? = null
    fun startRotation() {
        val coverIv = findViewById<ImageView>(R.id.audio_tips_cover_iv)
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(coverIv, "rotation", 0f, 360f)
            rotationAnimator?.apply {
                duration = 20000
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
            }
        }
        rotationAnimator?.start()
    }

    override fun getToolbarConfig(): IBaseToolbarConfig {
        val config = super.getToolbarConfig() as DefaultToolbarConfig
        // Replaces the toolbar renderer so the back button icon is tinted white.
        config.renderer = { it.findViewById<ImageView>(R.id.toolbar_back_btn).setColorFilter(Color.WHITE) }
        return config
    }

    /**
     * The system back path resets SleepViewModel only when audio is not playing, whereas backBtn
     * resets only when the service reports paused.
     */
    override fun onBackPressed() {
        if (!WowAudioPlayService.isPlaying()) {
            SleepViewModel.reset()
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The page-show event is sent before super.onCreate.
        StatisticsTracker.sendCustomEvent("page_show", mapOf("page_name" to "hsj"))
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(window)
        binding = ActivityAccompanySleepBinding.inflate(layoutInflater)
        binding?.root?.let { setContentView(it) }

        viewModel = ViewModelProvider(this).get(SleepViewModel::class.java)

        // Categories are bound first, then the tip texts are set, then the enter music is
        // scheduled, all in that order inside one coroutine.
        lifecycleScope.launch {
            viewModel?.loadAudioTypes()?.forEach {
                bindAudioElement(it)
            }
            binding?.offLightTipsTv?.text = viewModel?.offLightTips()
            binding?.tipsTv?.text = viewModel?.tips()
            schedulePlayEnterMusic(viewModel?.enterMusicUrl())
        }

        // The visible switch reflects the current mode: tapping the light-on switch selects mode 1
        // (lights off), and tapping the light-off switch selects mode 0.
        binding?.lightOnSwitch?.setOnClickListener {
            viewModel?.sleepMode()?.value = 1
        }
        binding?.lightOffSwitch?.setOnClickListener {
            viewModel?.sleepMode()?.value = 0
        }
        binding?.backBtn?.setOnClickListener {
            if (WowAudioPlayService.isPaused()) {
                SleepViewModel.reset()
            }
            finish()
        }
        // Observers are registered before the first visibility pass, so the initial control state
        // is applied once everything is wired up.
        setupObserver()
        updateControlVisibility()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The enter-music player exists only if schedulePlayEnterMusic created one. The fade
        // animator is not cancelled here.
        mediaPlayer?.release()
        rotationAnimator?.cancel()
        scrollAnimator?.cancel()
    }
}
