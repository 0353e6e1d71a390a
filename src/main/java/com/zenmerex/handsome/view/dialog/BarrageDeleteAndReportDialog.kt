/*
 * Shows one barrage message (avatar and text) in a small dialog with a single action button. If
 * the signed-in user wrote the barrage, the button deletes it through the content API; otherwise
 * it reports it through ReportHelper. On success, listener receives the barrage, a toast is shown
 * and the dialog dismisses itself. onResume sizes the window and pins it near the bottom of the
 * screen without dimming.
 */
package com.zenmerex.handsome.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zenmerex.adventive.barrage.BarrageEntity
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.handsome.R
import com.zenmerex.handsome.model.ContentApi
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import app.navigation.ActivityUtils
import app.image2.ImageLoader
import app.network.Http
import app.image2.ReportHelper
import app.util.ResourceUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BarrageDeleteAndReportDialog(val barrage: BarrageEntity) : BaseDialogFragment() {

    /**
     * Set by the caller before showing; invoked with the barrage after a successful delete or
     * report.
     */
    var listener: ((BarrageEntity) -> Unit)? = null

    /**
     * Reads the current user on every call, so the click handler checks authorship at click time
     * rather than at view creation.
     */
    private fun isAuthor(): Boolean {
        return loadServer(
            this,
            IAccount::class.java
        ).fetchCurUser().value?.uid == barrage.author.uid
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.layout_barrage_msg_detail,container,false)

        val imgAvatar = root.findViewById<ImageView>(R.id.img_avatar)
        val tvContent = root.findViewById<TextView>(R.id.tv_content)
        val imgHandle = root.findViewById<ImageView>(R.id.img_handle)

        // The icon uses the same authorship check as the click handler, so the icon matches the
        // action it triggers.
        imgHandle.setImageResource(if (isAuthor()) R.drawable.ic_barrage_remark else R.drawable.ic_content_report)
        ImageLoader.with(root).load(barrage.author.avatar).transform(CircleCrop()).into(imgAvatar)
        tvContent.text = barrage.content

        imgHandle.setOnClickListener {

            if (isAuthor()) {
                GlobalScope.launch(Dispatchers.Main) {
                    // A thrown request error ends the coroutine silently, and a non-zero ec also
                    // leaves the dialog open with no toast.
                    val resp = try {
                        Http.instance.createService(ContentApi::class.java).barrageRemove(barrage.id)
                    } catch (e: Exception) {
                        return@launch
                    }

                    if (resp.ec == 0){
                        listener?.invoke(barrage)
                        ActivityUtils.showToast(this@BarrageDeleteAndReportDialog,"删除成功")
                        dismiss()
                    }
                }
            } else {
                // Observed with viewLifecycleOwner, so the callback stops once the dialog's view
                // is destroyed.
                ReportHelper.reportContentBarrage(barrage.id).observe(viewLifecycleOwner, Observer<Boolean> {
                    listener?.invoke(barrage)
                    ActivityUtils.showToast(this@BarrageDeleteAndReportDialog,"举报成功")
                    dismiss()
                })
            }
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        val window: Window? = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes

        // Changes to attributes take effect only when they are assigned back to the window below.
        lp?.width = ResourceUtils.getDimensionPixelSize(R.dimen.dp_343)
        lp?.height = ResourceUtils.getDimensionPixelSize(R.dimen.dp_120)
        // With BOTTOM gravity, y lifts the dialog this far above the bottom edge.
        lp?.y = resources.getDimensionPixelOffset(R.dimen.dp_73)
        lp?.gravity = Gravity.BOTTOM
        lp?.dimAmount = 0f
        window?.attributes = lp
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
