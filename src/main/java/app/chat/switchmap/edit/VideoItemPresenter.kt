/*
 * Sets up a full-content item view and keeps the bound controller and its current holder; bind
 * must run before any method that reads them, since both are lateinit. bind hides the video
 * container and left panel, installs a mode callback that changes the visibility of the item
 * view's children, sets BarrageTimeAssigner as the controller's transform and forwards taps on the
 * image and cover to the item view. Exposure state is read from and written to the controller.
 * Most lifecycle hooks do nothing, and onAppearTotal rewinds the barrage.
 */
package app.chat.switchmap.edit

import android.view.View
import android.view.ViewGroup
import app.chat.switchmap.FullContentController
import com.zenmerex.handsome.R
import unnamed.setSize
import app.chat.switchmap.ExposureTracker as PlayerControl

class VideoItemPresenter : ItemPresenter, ItemPresenter.IdProvider {
    /**
     * Set only by bind; reading either field earlier throws UninitializedPropertyAccessException.
     */
    lateinit var controller: FullContentController
    lateinit var itemViewHolder: FullContentController.ContentHolder
    override fun onDisappear() {

    }

    override fun onAppearTotal() {
        // Each full appearance restarts the barrage at 0; with no barrage controller nothing
        // happens.
        controller.barrageController?.seekTo(0L)
    }

    override fun bind(controller: FullContentController) {
        this.controller = controller
        // bind requires the controller to have a current holder, or the !! throws.
        itemViewHolder = this.controller.currentHolder!!
        itemViewHolder.videoContainer.setSize(0f, 0f)
        itemViewHolder.leftPanel.visibility = View.GONE
        // Overwrites any earlier callback without chaining it; PicturePresenter wraps this one
        // after it is set.
        controller.onModeChangeA = { status ->
            val view = itemViewHolder.itemView as ViewGroup
            when (status) {
                FullContentController.DisplayMode.ONLY_CONTENT -> {
                    var index = 0
                    val count = view.childCount
                    while (index < count) {
                        val child = view.getChildAt(index)
                        child.id
                        // The cover, image, progress and play views are skipped in both modes, so
                        // they keep the visibility set elsewhere.
                        if (child != itemViewHolder.coverIcon
                            && child != itemViewHolder.imageView
                            && child != itemViewHolder.progressCircle
                            && child != itemViewHolder.playIcon
                        ) {
                            child.visibility = View.GONE
                        }
                        index++
                    }
                }
                FullContentController.DisplayMode.VARIOUS -> {
                    var index = 0
                    val count = view.childCount
                    while (index < count) {
                        val child = view.getChildAt(index)
                        when (child.id) {
                            // Barrage views are hidden here, and the ONLY_CONTENT branch hides
                            // them as non-media children, so this callback never shows them.
                            R.id.rvBarrage, R.id.barrageWrongCommandCelebration -> {
                                child.visibility = View.GONE
                            }
                            else -> {
                                if (child != itemViewHolder.coverIcon
                                    && child != itemViewHolder.imageView
                                    && child != itemViewHolder.progressCircle
                                    && child != itemViewHolder.playIcon
                                ) {
                                    child.visibility = View.VISIBLE
                                }
                            }
                        }
                        index++
                    }
                }
            }
        }

        // The assigner is a single shared object that keeps no state between calls.
        controller.transform = BarrageTimeAssigner


        // Taps on the image or cover run the item view's own click handling.
        itemViewHolder.imageView?.setOnClickListener {
            itemViewHolder.itemView.performClick()
        }
        itemViewHolder.coverIcon?.setOnClickListener {
            itemViewHolder.itemView.performClick()
        }
    }

    override fun preloadImage(controller: FullContentController) {
    }

    override fun getId(): String {
        // Current time in whole seconds, so calls within the same second match and later calls
        // differ. Example: 1,700,000,123,456 ms gives "1700000123".
        return (System.currentTimeMillis() / 1000).toString()
    }

    override fun onAppear() {
    }

    /**
     * State is kept by the controller; this presenter stores none itself.
     */
    override fun updateState(state: PlayerControl.ExposureState) {
        controller.updateState(state)
    }

    override fun getExposureState(): PlayerControl.ExposureState {
        return controller.getExposureState()
    }

    override fun onDisappearTotal() {

    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun getIdProvider(): ItemPresenter.IdProvider {
        return this
    }
}
