/*
 * Shows the outcome of a focus session from the activity-scoped FocusViewModel: the value of
 * countDownFlow picks the failure or success texts and image, and doneResult supplies the counts,
 * durations, name and QR code URL. The share button shows the QR code section, waits, snapshots
 * the whole dialog view into a PNG in the cache directory, restores the layout, and passes the
 * file path to the share dialog, which closes this one when sharing completes. Detaching the
 * dialog stops the focus session in the view model. Window size, top offset and animation are set
 * in onResume.
 */
package com.syverio.aiboyfriend.view.dialog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.viewmodel.FocusViewModel
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.share.mvvm.view.dialog.MeteorShareOrInviteDialogFragment
import java.io.File
import app.util.ResourceUtils as DimenHelper
import com.syverio.aiboyfriend.TimeUtils
import app.util.AppContextHolder
import app.image2.ImageLoader
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners

class FocusResultDialog : BaseDialogFragment() {

    var viewModel: FocusViewModel? = null
        private set

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size; the view must already be
     * laid out with a non-zero width and height, or createBitmap throws.
     */
    fun captureView(v: View): Bitmap {
        val w = v.width
        val h = v.height
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        // Lays the view out at the origin with its own size, so the drawing starts at the bitmap's
        // top-left corner.
        v.layout(0, 0, w, h)
        v.draw(c)
        return bmp
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Fetched before inflating, so the branch below can read countDownFlow and doneResult.
        viewModel = activity?.run { ViewModelProvider(this).get(FocusViewModel::class.java) }
        return inflater.inflate(R.layout.dialog_focus_result, container, false).apply {
            val closeBtn: View = findViewById(R.id.close_btn)
            val focusTitleTv: TextView = findViewById(R.id.focus_title_tv)
            val focusDescTv: TextView = findViewById(R.id.focus_desc_tv)
            val focusResultIv: ImageView = findViewById(R.id.focus_result_iv)
            val focusOffsetTv: TextView = findViewById(R.id.focus_offset_tv)
            val focusTargetTv: TextView = findViewById(R.id.focus_target_tv)
            val focusCountTv: TextView = findViewById(R.id.focus_count_tv)
            val shareFocusBtn: View = findViewById(R.id.share_focus_btn)
            val shareInfoContainer: View = findViewById(R.id.share_info_container)
            val wowShareIcon: ImageView = findViewById(R.id.wow_icon_share_iv)
            val shareRqCodeIv: ImageView = findViewById(R.id.share_rq_code_iv)
            val durationTitle: TextView = findViewById(R.id.duration_title_tv)
            wowShareIcon.setRoundedCorners(DimenHelper.getPixelSize(this@FocusResultDialog, R.dimen.dp_22))
            // Tapping anywhere on the root view closes the dialog.
            setOnClickListener {
                dismissAllowingStateLoss()
            }
            // 3: focus failed, 2: focus completed
            when (viewModel?.countDownFlow?.value) {
                3 -> {
                    focusTitleTv.text = "好可惜，这次专注失败了"
                    focusDescTv.text = "今天你已经失败 ${viewModel?.doneResult?.num} 次咯～"
                    focusResultIv.setImageResource(R.mipmap.icon_focus_fail)
                    shareFocusBtn.setVisibility(View.GONE)
                    // Multiplies the value by 1000 before formatting, so 90 becomes 90000; a
                    // missing result shows zero.
                    focusOffsetTv.text = TimeUtils.formatTime((viewModel?.doneResult?.to_target_time ?: 0) * 1000L)
                }
                2 -> {
                    focusTitleTv.text = "恭喜！专注完成"
                    focusDescTv.text = "这是你今天的第 ${viewModel?.doneResult?.num} 次专注，再接再厉～"
                    focusResultIv.setImageResource(R.mipmap.icon_focus_success)
                    shareFocusBtn.setVisibility(View.VISIBLE)
                    durationTitle.setText("本次专注时长")
                    // Integer division drops the remainder, so 150 gives 2 minutes; a missing
                    // duration shows 0. Any countDownFlow value other than 2 or 3 leaves these
                    // views with their layout text.
                    focusOffsetTv.text = "${(viewModel?.doneResult?.duration ?: 0) / 60}分钟"
                }
            }
            focusTargetTv.text = viewModel?.doneResult?.name
            focusCountTv.text = "${(viewModel?.doneResult?.today_duration ?: 0) / 60}分钟"

            closeBtn.setOnClickListener {
                dismissAllowingStateLoss()
            }
            shareFocusBtn.setOnClickListener {
                // Runs in a coroutine so the delay below can suspend without blocking the main
                // thread.
                getScope().launch {
                    // Hides the share button and shows the QR code section, so the snapshot
                    // includes the code but not the button.
                    it.visibility = View.GONE
                    shareInfoContainer.visibility = View.VISIBLE
                    val url = viewModel?.doneResult?.icon_qrcode
                    ImageLoader.with(this@FocusResultDialog).load(url)
                        .into(shareRqCodeIv)
                    // gives the QR code time to load before the snapshot
                    delay(1000)
                    // The millisecond timestamp gives each share a new file name in the app cache
                    // directory.
                    val path = "${AppContextHolder.get().cacheDir}/${System.currentTimeMillis()}_share.png"
                    // this@apply is the inflated root view, so the whole dialog is captured; use
                    // closes the stream even if compress throws.
                    File(path).outputStream().use { captureView(this@apply).compress(Bitmap.CompressFormat.PNG, 100, it) }
                    // Restores the on-screen layout after the snapshot has been written.
                    it.visibility = View.VISIBLE
                    shareInfoContainer.visibility = View.GONE
                    MeteorShareOrInviteDialogFragment.show(
                        childFragmentManager,
                        path,
                        onShareComplete = {
                            dismissAllowingStateLoss()
                        }
                    )
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Runs however the dialog closes (root tap, close button or finished share), so the focus
        // session always stops when it goes away.
        viewModel?.stopFocus()
    }

    override fun onResume() {
        super.onResume()
        // The top padding pushes the content down inside the full-height window; the width is
        // fixed to the dp_318 dimension.
        dialog?.window?.decorView?.setPadding(0, DimenHelper.getPixelSize(this, R.dimen.dp_150), 0, 0)
        dialog?.window?.attributes?.apply {
            width = resources.getDimensionPixelOffset(R.dimen.dp_318)
            height = ViewGroup.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
            windowAnimations = com.zenmerex.base.R.style.BottomToTopAnim
        }?.also { dialog?.window?.attributes = it }
    }
}
