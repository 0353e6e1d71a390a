/*
 * Wraps another ItemPresenter for the full-screen content page: every call is forwarded to that
 * presenter, and some add page tracking, a content-view report, drawer locking and the
 * favorite-folder link. bind stores the controller, and the appear and disappear hooks read
 * controller.content with !!, so bind has to run before them. onAppearTotal registers a fragment
 * lifecycle listener and onDisappearTotal removes it, so the two are expected to be called in
 * pairs. showType and viewType are set on appear and reused in the duration events sent on
 * disappear.
 */
package app.chat.switchmap.edit

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.handsome.view.activity.FavoriteDetailActivity
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.dialog.CommentContentDialogFragment
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.handsome.view.widget.FullSlideDrawerLayout
import com.zenmerex.router.content.Collect
import app.util.AppContextHolder
import app.image2.UserStore
import app.analytics.GrowingIoHelper
import app.network.Http
import app.navigation.showToast
import app.navigation.startVisibleActivityWithBundle
import app.chat.switchmap.ExposureTracker
import app.chat.switchmap.FullContentController
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.setSize

/**
 * Decorator over realPresenter; delegate is the same object under a second name, so calls through
 * either reach one presenter.
 */
class ContentFullPresenter(
    private val fragment: ContentFullFragment,
    private val contentId: String?,
    private val realPresenter: ItemPresenter,
    private var favoriteFlag: Boolean? = false
) : ItemPresenter {

    /**
     * Null until bind runs; it supplies content, currentHolder and the video counters read by the
     * tracking calls.
     */
    private var controller: FullContentController? = null

    private val delegate = realPresenter

    /**
     * Set on each appear; onDisappearTotal subtracts it to get the viewing time.
     */
    private var viewStartTime = 0L
    /**
     * Both types stay at "0" unless the host activity is PictureDetailActivity, and they are never
     * reset, so a later appearance keeps the values from an earlier one.
     */
    private var showType = "0"
    private var viewType = "0"

    override fun onAppearTotal() {
        delegate.onAppearTotal()
        viewStartTime = System.currentTimeMillis()
        // The content view is reported only when the content's action is empty and this page has a
        // contentId.
        if (controller?.content?.action?.isEmpty() == true && contentId != null) {
            // The empty handler swallows any failure of the request, so a network error leaves the
            // page unaffected and is not retried.
            GlobalScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                val apiService = Http.instance.createService(ContentApi::class.java)
                apiService.contentView(
                    controller?.content!!.id,
                    contentId,
                    controller?.content?.trace_info ?: ""
                )
            }
        }
        // The true argument makes the callbacks also cover child fragments, so a destroyed dialog
        // is seen wherever it was attached.
        fragment.activity?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
            lifecycleCallbacks,
            true
        )
        // On the first appearance collecting is still false and showType becomes "1". Once
        // collecting has been set below, viewType becomes "1" and showType becomes "2".
        if (fragment.activity is PictureDetailActivity) {
            if (!fragment.collecting) {
                showType = "1"
            } else {
                viewType = "1"
                showType = "2"
            }
            GrowingIoHelper.trackPage(
                "view_content_v1",
                fragment,
                controller?.content!!.track_info,
                mapOf("content_view_type" to viewType)
            )
        }
        // Sent for every host activity, after the optional view event, with the showType chosen
        // above.
        GrowingIoHelper.trackPage(
            "show_content_v1",
            fragment,
            controller?.content!!.track_info,
            mapOf("content_show_type" to showType)
        )
        // collecting becomes true only when this fragment's position equals the current holder's
        // layoutPosition. From then on, PictureDetailActivity reports showType "2".
        if (!fragment.collecting) {
            val position = fragment.position
            if (position == controller?.currentHolder?.layoutPosition) {
                fragment.collecting = true
            }
        }
        fragment.handleContentIdNoviceGuideDialog(favoriteFlag)
    }

    override fun bind(controller: FullContentController) {
        delegate.bind(controller)
        controller.currentHolder?.binding?.scrollContainer?.setSize(-1.0f, -2.0f)
        val collection = controller.content.collection
        // Fills origin fields from the collection's own id and title when originId is null or
        // empty, so the favorite link below has values to use.
        if (collection != null && collection.originId.isNullOrEmpty()) {
            collection.originId = collection.id
            collection.originTitle = collection.title
        }
        this.controller = controller
        // Runs on every display-mode change: the drawer gets mode 0 only in VARIOUS and 1
        // otherwise.
        controller.onModeChangeC = {
            fragment.view?.findViewById<FullSlideDrawerLayout>(R.id.root_silde_container)
                ?.setDrawerLockMode(if (it == FullContentController.DisplayMode.VARIOUS) 0 else 1)
            if (!controller.content.is_self && controller.content.is_copy) {
                // Content that is a copy and not the user's own gets mode 1 in every display mode,
                // overriding the line above.
                fragment.view
                    ?.findViewById<FullSlideDrawerLayout>(R.id.root_silde_container)
                    ?.setDrawerLockMode(1)
            }
            controller.currentHolder?.itemView?.findViewById<TextView>(R.id.videoPlayDebugger)
                ?.let { videoPlayerDebugTv ->
                    val store = UserStore.getCurrentStore()
                    // A missing store counts as the flag being off, so the debug view is hidden.
                    if (store != null && store.getBoolean("key_video_debug", false)) {
                        videoPlayerDebugTv.visibility = View.VISIBLE
                        // track_info is re-parsed as JSON and printed with an indent of 2 so it
                        // can be read.
                        videoPlayerDebugTv.text =
                            JSONObject(controller.content.track_info.toString()).toString(2)
                        // Tapping copies the shown text to the clipboard with a null label and
                        // shows a toast.
                        videoPlayerDebugTv.setOnClickListener {
                            val clipboardManager =
                                AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            clipboardManager?.setPrimaryClip(
                                ClipData.newPlainText(
                                    null,
                                    (it as TextView).text
                                )
                            )
                            this@ContentFullPresenter.showToast("信息已经赋值到剪切板")
                        }
                    } else {
                        videoPlayerDebugTv.visibility = View.GONE
                    }
                }
        }

        val favoriteFromView =
            controller.currentHolder?.itemView?.findViewById<ViewGroup>(R.id.image_favorite_container)
        // The user's own content and copies hide the container and each child; other content shows
        // them before the checks below.
        if (controller.content.is_self || controller.content.is_copy) {
            favoriteFromView?.visibility = View.GONE
            repeat(favoriteFromView!!.childCount) {
                favoriteFromView.getChildAt(it).visibility = View.GONE
            }
        } else {
            favoriteFromView?.visibility = View.VISIBLE
            repeat(favoriteFromView!!.childCount) {
                favoriteFromView.getChildAt(it).visibility = View.VISIBLE
            }
            controller.content.collection?.let {
                // Without an origin id and origin title no click target or name is set, but the
                // container can still be visible.
                if (it.originId == null || it.originTitle == null) return@let
                favoriteFromView.setOnClickListener(FavoriteClickListener(it, this))
                // The label shows the collection's own title, not originTitle.
                controller.currentHolder?.itemView?.findViewById<TextView>(R.id.favorite_name)
                    ?.let { favoriteName ->
                        favoriteName.text = it.title
                    }
            }
            // Hides the container again when there is no collection or no origin id, undoing the
            // VISIBLE set above.
            if (controller.content.collection == null || controller.content.collection?.originId == null) {
                repeat(favoriteFromView.childCount) {
                    favoriteFromView.getChildAt(it).visibility = View.GONE
                }
                favoriteFromView.visibility = View.GONE
            }
        }
        // The shadow is hidden only for landscape content; 1920x1080 hides it, while 1080x1920 and
        // 1000x1000 show it.
        fragment.view?.findViewById<View>(R.id.top_shadow_iv)?.setVisibility(
            if (controller.content.width > controller.content.height) {
                View.GONE
            } else {
                View.VISIBLE
            }
        )
    }

    override fun onDisappearTotal() {
        delegate.onDisappearTotal()
        // Pairs with the registration in onAppearTotal, so dialog destruction is not tracked while
        // the page is off screen.
        fragment.activity?.supportFragmentManager?.unregisterFragmentLifecycleCallbacks(
            lifecycleCallbacks
        )
        fragment.showNoviceGuideDialog()
        // The duration is in whole seconds through Long division, so 2999 ms is sent as 2.
        GrowingIoHelper.trackPage(
            "duration_content_v1",
            fragment,
            controller?.content!!.track_info,
            mapOf(
                "content_show_type" to showType,
                "content_view_duration" to (System.currentTimeMillis() - viewStartTime) / 1000
            )
        )
        // The extra event is sent only for content_type 2. Its three counters are sent as they
        // are, with 0 when the controller is null.
        if (controller?.content?.content_type == 2) {
            GrowingIoHelper.trackPage(
                "duration_video_v1",
                fragment,
                controller?.content!!.track_info,
                mapOf(
                    "content_show_type" to showType,
                    "video_view_duration" to (controller?.enterTime ?: 0L),
                    "video_view_finshed" to (controller?.viewIndex ?: 0),
                    "video_view_complete_finshed" to (controller?.position ?: 0)
                )
            )
        }
    }

    /**
     * Built with the presenter, so it is ready by the time onAppearTotal registers it. Closing the
     * comment dialog clears isListShown on the controller.
     */
    private val lifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            if (f is CommentContentDialogFragment) {
                controller?.isListShown = false
            }
        }
    }

    /**
     * Each remaining override only forwards to realPresenter, with no extra work.
     */
    override fun onDisappear() {
        realPresenter.onDisappear()
    }

    override fun preloadImage(controller: FullContentController) {
        realPresenter.preloadImage(controller)
    }

    override fun onAppear() {
        realPresenter.onAppear()
    }

    override fun updateState(state: ExposureTracker.ExposureState) {
        realPresenter.updateState(state)
    }

    override fun getIdProvider(): ItemPresenter.IdProvider {
        return realPresenter.getIdProvider()
    }

    override fun setState(s: ExposureTracker.ExposureState) {
        realPresenter.setState(s)
    }

    override fun getExposureState(): ExposureTracker.ExposureState {
        return realPresenter.getExposureState()
    }

    override fun pause() {
        realPresenter.pause()
    }

    override fun resume() {
        realPresenter.resume()
    }

    /**
     * 跳转到收藏夹详情页
     */
    class FavoriteClickListener(private val collect: Collect, private val presenter: ContentFullPresenter) : View.OnClickListener {
        override fun onClick(view: View?) {
            presenter.startVisibleActivityWithBundle(FavoriteDetailActivity::class.java, Bundle().apply {
                // An originId of "-1" makes the page open the collection's own id and title. Any
                // other value opens originId and originTitle.
                putString("favoriteIdKey", if (collect.originId == "-1") collect.id else collect.originId)
                putString("favoriteNameKey", if (collect.originId == "-1") collect.title else collect.originTitle)
            })
        }
    }
}
