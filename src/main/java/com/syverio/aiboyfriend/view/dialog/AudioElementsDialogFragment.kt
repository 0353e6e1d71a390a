/*
 * Shows a bottom-anchored dialog with a tabbed list of audio elements and a small player strip
 * with a spinning cover for the element now playing. onViewCreated puts a CommonTabGroupFragment
 * into the container; its SimpleTabListRepository loads tab titles and items through the
 * activity-scoped view model, and each item gets an AudioElementBinder that wires its cover to
 * play and pause. Two coroutines collect the play service's current URL and play state: the first
 * refreshes the strip, the second pauses or resumes the animator built in startRotation. The
 * animator is dropped in onDestroyView, and onDetach sets the view model's playing flag to false.
 */
package com.syverio.aiboyfriend.view.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.util.ResourceUtils as DimensionUtils
import app.util.dimenPx
import com.syverio.aiboyfriend.view.item.AudioElementItem
import com.syverio.aiboyfriend.viewmodel.SleepViewModel as AudioViewModel
import com.syverio.aiboyfriend.player.sleep.SleepController
import com.google.android.material.tabs.CustomTabLayout
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.WowAudioPlayService
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.base.CommonListFragment
import com.zenmerex.base.CommonTabGroupFragment
import com.zenmerex.base.CommonTabGroupFragment.TabEntity
import app.list.ListState as ListLoadParams
import app.ui.tab.IndicatorDrawer as DefaultSlidingIndicator
import app.image2.ImageLoader
import app.ui.popup.ItemBinder
import app.recycler.BaseItem as ListItem
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners as roundCorners
import com.syverio.aiboyfriend.setupAudioCover
import com.syverio.aiboyfriend.setPlayPauseIcon as setupPlayControl

class AudioElementsDialogFragment : BaseDialogFragment() {

    // padding around the tab titles
    val spacer = "      "

    /**
     * The first tab shown is the last audio type whose type equals the controller's current type
     * id; the index falls back to 0 only when there is no audio group or no type list.
     */
    fun createTabGroup(args: Bundle = Bundle()): Fragment {
        return CommonTabGroupFragment().apply {
            arguments = args
            viewCreatedCallback = {
                it.currentIndex = (
                    SleepController.audioGroup()?.audio_type?.indexOfLast { p ->
                        p.type == SleepController.currentTypeId()
                    } ?: 0
                )
                val tabLayout = it.findCachedView(R.id.tablayout_id) as CustomTabLayout?
                if (tabLayout != null) {
                    // Selected and unselected titles are both white, so only the indicator marks
                    // the active tab.
                    tabLayout.setTabTextColors(Color.WHITE, Color.WHITE)
                    // The cast assumes the tab layout sits in a RelativeLayout; any other parent
                    // throws ClassCastException here.
                    val params = tabLayout.layoutParams as RelativeLayout.LayoutParams
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    tabLayout.layoutParams = params
                }
            }
            // A full-width indicator with a dp_30 height draws a block behind the whole title
            // rather than an underline.
            tabInitCallback = {
                (it.slidingIndicator as DefaultSlidingIndicator).indicatorWidth = ViewGroup.LayoutParams.MATCH_PARENT
                (it.slidingIndicator as DefaultSlidingIndicator).indicatorHeight = this@AudioElementsDialogFragment.dimenPx(R.dimen.dp_30)
                val tabLayout = it.findCachedView(R.id.tablayout_id) as CustomTabLayout?
                if (tabLayout != null) {
                    tabLayout.setMarginRight(tabLayout.dimenPx(R.dimen.dp_0))
                }
            }
            // This seeds the tab id "1"; load turns tab ids into numbers with toInt, so every id
            // must be numeric.
            tabEntity = TabEntity("1", "${spacer}舒缓放松${spacer}", "")
            dataLoader = SimpleTabListRepository()
        }
    }

    override fun onCreateView (
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       return inflater.inflate(R.layout.dialog_audio_elements, container, false)
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        val w = DimensionUtils.screenWidth()
        window?.decorView?.setPadding(0, 0, 0, 0)
        val params = window?.attributes
        params?.width = w
        // The window height is the sum of two dimensions, dp_300 plus dp_254, with the window
        // pinned to the bottom at full screen width.
        params?.height = DimensionUtils.dimenPx(R.dimen.dp_300) + DimensionUtils.dimenPx(R.dimen.dp_254)
        params?.gravity = Gravity.BOTTOM
        params?.dimAmount = 0.3f
        window?.attributes = params
    }

    var viewModel: AudioViewModel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is taken from the activity, so its state is shared with the activity's
        // other fragments; activity!! throws if the fragment is not attached.
        viewModel = ViewModelProvider(activity!!).get(AudioViewModel::class.java)
        // The commit is allowed after state is saved, so this child may be missing after a
        // restore. A restored child has lost its loader and callbacks, so it is replaced.
        childFragmentManager.beginTransaction().replace(R.id.element_container, createTabGroup()).commitAllowingStateLoss()
        val playerContainer = view.findViewById<View>(R.id.player_indicator)
        val coverIv = view.findViewById<ImageView>(R.id.audio_indicate_cover_iv)
        val playControlBtn = view.findViewById<ImageView>(R.id.play_control_btn)
        val audioNameTv = view.findViewById<TextView>(R.id.audio_name_tv)
        val audioTimeTv = view.findViewById<TextView>(R.id.audio_duration_tv)
        getScope().launch {
            WowAudioPlayService.currentUrl.collect {
                // A null or empty URL hides the strip; if no element matches the URL, the labels
                // and cover keep their previous values.
                playerContainer.isVisible = !it.isNullOrEmpty()
                val element = SleepController.findElement(it)
                element?.let {
                    audioNameTv.text = it.name
                    audioTimeTv.text = "${it.duration}秒"
                    coverIv.roundCorners(dimenPx(R.dimen.dp_28))
                    ImageLoader.with(this@AudioElementsDialogFragment).load(it.cover_url).into(coverIv)
                }
                // This runs again on every URL emission, whether or not an element was found.
                playControlBtn.setupPlayControl(getScope(), R.mipmap.icon_make_player, R.mipmap.icon_make_pause)
            }
        }
        getScope().launch {
            // keeps the cover rotation in step with the player state
            WowAudioPlayService.playState.collect {
                // Only resume and start resume the rotation and pause pauses it; any other value
                // leaves the animator as it is.
                if(it == WowAudioPlayService.PLAY_STATE_RESUME) animator?.resume()
                if(it == WowAudioPlayService.PLAY_STATE_PAUSE) animator?.pause()
                if(it == WowAudioPlayService.PLAY_STATE_START) animator?.resume()
            }
        }
        // Play-state events only act on the rotation once the animator exists; this call creates
        // it and starts it spinning at once.
        startRotation()
    }

    var animator: ObjectAnimator? = null
    /**
     * The animator is built once per view and kept; each call to start restarts the rotation from
     * 0 degrees. One turn takes 20000 ms at constant speed and repeats without end.
     */
    fun startRotation() {
        val coverIv: ImageView? = view?.findViewById(R.id.audio_indicate_cover_iv)
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(coverIv, "rotation", 0f, 360f)
            animator?.duration = 20000
            animator?.interpolator = LinearInterpolator()
            animator?.repeatCount = ValueAnimator.INFINITE
            animator?.repeatMode = ValueAnimator.RESTART
        }
        animator?.start()
    }

    override fun onDestroyView() {
        // The animator holds the old cover view, so it is cancelled and cleared here; the next
        // view creation then builds a new one bound to the new ImageView.
        animator?.cancel()
        animator = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Leaving the dialog always reports to the shared view model that playing is false.
        viewModel?.playingLiveData()?.value = false
    }

    inner class SimpleTabListRepository : CommonTabGroupFragment.DataLoader {

        /**
         * Returns the tab list and the items of the requested tab together. When viewModel is null
         * both lists are empty, and a non-numeric tab id throws NumberFormatException at toInt.
         */
        override suspend fun load(
            param: ListLoadParams,
            tabEntity: TabEntity,
            fragment: CommonListFragment,
        ): Pair<List<TabEntity>, List<ListItem<*>>> {
            fragment?.view?.setPadding(0, dimenPx(R.dimen.dp_25), 0, 0)
            // The loading state is cleared before the fetches, so the list shows no loading
            // indicator while they run.
            param.loadingState.value = false
            val tabs = viewModel?.loadAudioTypes()?.map {
                TabEntity("${it.type}", "$spacer${it.title}$spacer", "")
            }.orEmpty()
            val list = viewModel?.fetchAudioElements(tabEntity.id.toInt())
            val data = list?.map { item ->
                AudioElementItem(item).also { it.preCallback = AudioElementBinder(it, list) }
            }.orEmpty()
            return tabs to data
        }
    }

    /**
     * Binds one list row, holding its element and the full element list of the same tab.
     */
    private class AudioElementBinder(
        private val item: AudioElementItem,
        private val elements: List<AiBoyFriendApi.AudioElement>,
    ) : ItemBinder<AudioElementItem.Holder> {
        override fun bind(holder: AudioElementItem.Holder) {
            holder.itemView.setOnClickListener(ClickListener(holder))
            // Every element's audio URL in the tab is passed along with this row's URL, so the
            // cover control works with the whole tab's list, not one track alone.
            holder.binding()?.cover?.setupAudioCover(
                item.scope,
                R.mipmap.icon_audio_element_play,
                R.mipmap.icon_audio_element_pause,
                item.element.audio_url,
                elements.map { it.audio_url }
            )
        }

        /**
         * Forwards a click on the row to the cover view, so tapping anywhere on the row behaves
         * like tapping the cover.
         */
        private class ClickListener(private val holder: AudioElementItem.Holder) : View.OnClickListener {
            override fun onClick(v: View?) {
                holder.binding()?.cover?.performClick()
            }
        }
    }

    companion object {
        /**
         * Does nothing when the manager is null or destroyed, or when a dialog with the same tag
         * is already added, so repeated calls show at most one dialog.
         */
        fun show(fragmentManager: FragmentManager?) {
            if (fragmentManager == null || fragmentManager.isDestroyed) return
            val tag = "AudioElementsDialogFragment"
            if (fragmentManager.findFragmentByTag(tag) != null) return
            AudioElementsDialogFragment().showAllowingStateLoss(fragmentManager, tag)
        }
    }

}
