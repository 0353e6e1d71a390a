/*
 * Builds the full-content list item for a picture-detail screen, picking a video presenter when
 * content_type is 2 and a picture presenter otherwise. Each presenter is wrapped in a
 * PictureDetailProxy that holds the host activity, and the page name comes from that activity's
 * "src" intent extra. A mode-change callback is attached to the controller so the activity's
 * search view is shown in VARIOUS mode and hidden in ONLY_CONTENT mode.
 */
package app.chat.switchmap.content

import android.view.View
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.handsome.R
import com.zenmerex.handsome.view.activity.PictureDetailActivity
import com.zenmerex.handsome.view.fragment.ContentFullFragment
import com.zenmerex.router.content.Lists
import app.chat.switchmap.FullContentController
import app.chat.switchmap.edit.ContentFullPresenter
import app.chat.switchmap.edit.FeedVideoPresenter
import app.chat.switchmap.edit.PictureDetailProxy
import app.chat.switchmap.edit.PicturePresenter
import app.recycler.BaseItem

class PictureContentBuilder(var data: Lists, var fragment: ContentFullFragment) {

    /** 获取[PictureDetailActivity] **/
    private fun getPictureActivity(parent: ContentFullFragment) = parent.activity as? PictureDetailActivity

    fun buildPresenter(): BaseItem<*> {
        return if (data.content_type == 2) {
            // video
            FullContentController(data, PictureDetailProxy(getPictureActivity(fragment), ContentFullPresenter(fragment, getPictureActivity(fragment)?.intent?.getStringExtra("src"), FeedVideoPresenter())), pageName = getPictureActivity(fragment)?.intent?.getStringExtra("src")).also {
                // Assigning onModeChangeB replaces any earlier callback, and the activity is
                // resolved again at callback time, so a detached fragment makes the callback do
                // nothing.
                it.onModeChangeB = {
                    when (it) {
                        FullContentController.DisplayMode.VARIOUS -> {
                            getPictureActivity(this@PictureContentBuilder.fragment)?.findViewById<View>(R.id.search)?.let { view ->
                                view.visibility = View.VISIBLE
                                // The same visibility value is passed on to VdsAgent right after
                                // the view is changed, keeping both in step.
                                VdsAgent.onSetViewVisibility(view, View.VISIBLE)
                            }
                        }
                        FullContentController.DisplayMode.ONLY_CONTENT -> {
                            getPictureActivity(this@PictureContentBuilder.fragment)?.findViewById<View>(R.id.search)?.let { view ->
                                view.visibility = View.GONE
                                VdsAgent.onSetViewVisibility(view, View.GONE)
                            }
                        }
                        else -> {}
                    }
                }
            }
        } else {
            // picture
            FullContentController(data, PictureDetailProxy(getPictureActivity(fragment), ContentFullPresenter(fragment, getPictureActivity(fragment)?.intent?.getStringExtra("src"), PicturePresenter())), pageName = getPictureActivity(fragment)?.intent?.getStringExtra("src")).also {
                it.onModeChangeB = {
                    when (it) {
                        FullContentController.DisplayMode.VARIOUS -> {
                            getPictureActivity(this@PictureContentBuilder.fragment)?.findViewById<View>(R.id.search)?.let { view ->
                                view.visibility = View.VISIBLE
                                VdsAgent.onSetViewVisibility(view, View.VISIBLE)
                            }
                        }
                        FullContentController.DisplayMode.ONLY_CONTENT -> {
                            getPictureActivity(this@PictureContentBuilder.fragment)?.findViewById<View>(R.id.search)?.let { view ->
                                view.visibility = View.GONE
                                VdsAgent.onSetViewVisibility(view, View.GONE)
                            }
                        }
                        else -> {}
                    }
                }
            }
        }
    }
}
