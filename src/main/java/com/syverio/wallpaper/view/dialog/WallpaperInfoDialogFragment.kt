/*
 * Shows a bottom-anchored dialog with a wallpaper's author avatar, author name, source and
 * category title, plus close and report actions. The companion show() is the entry point: it packs
 * the content id, category title and parcelable content into the fragment arguments. After
 * onViewCreated, the bind methods read those arguments back. onResume resizes the dialog window
 * every time the fragment resumes. At most one instance is added per FragmentManager, looked up by
 * the class's simple name as its tag.
 */
package com.syverio.wallpaper.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.syverio.wallpaper.R
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.router.wallpaper.IWallpaper
import app.util.ResourceUtils as DimensionUtils
import app.image2.ReportHelper
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.dialog_wallpaper_info_layout.*
import unnamed.setRoundedCorners

class WallpaperInfoDialogFragment : BaseDialogFragment() {

    companion object {

        private const val CONTENT_ID_KEY = "content_id_key"
        private const val CATEGORY_TITILE_KEY = "category_title_key"
        private const val WALLPAPER_INFO_KEY = "wallpaper_info_key"

        fun show(
            fragmentManager: FragmentManager?,
            contentId: String?,
            categoryTitle: String?,
            info: IWallpaper.Content?
        ) {
            // A null or destroyed manager cannot take a fragment transaction, so the call silently
            // does nothing.
            if (fragmentManager == null || fragmentManager.isDestroyed) {
                return
            }

            val findFragment = fragmentManager.findFragmentByTag(WallpaperInfoDialogFragment::class.java.simpleName)
            // A fragment already registered under this tag means the dialog is showing, so
            // repeated calls don't stack a second copy.
            if (findFragment == null) {
                WallpaperInfoDialogFragment().apply {
                    val bundle = Bundle()
                    bundle.putString(CONTENT_ID_KEY, contentId)
                    bundle.putString(CATEGORY_TITILE_KEY, categoryTitle)
                    bundle.putParcelable(WALLPAPER_INFO_KEY, info)
                    arguments = bundle
                }.showAllowingStateLoss(fragmentManager, WallpaperInfoDialogFragment::class.java.simpleName)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_wallpaper_info_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Show as a full-width panel anchored to the bottom of the screen
        val window = dialog?.window
        // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = DimensionUtils.getDimensionPixelSize(R.dimen.dp_165)
        attributes?.gravity = Gravity.BOTTOM
        attributes?.dimAmount = 0.3f
        window?.attributes = attributes
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindContentInfo()
        bindClickListeners()
    }

    fun bindContentInfo() {
        // If the content argument is missing, the avatar, name and source views stay as inflated,
        // while the category line below is still bound on its own.
        arguments?.getParcelable<IWallpaper.Content?>(WALLPAPER_INFO_KEY)?.let {
            iv_avatar.setRoundedCorners(DimensionUtils.getDimensionPixelSize(R.dimen.dp_20))
            Glide.with(this)
                .load(it.author_avatar)
                .into(iv_avatar)

            tv_name.text = it.author_name
            tv_from.text = DimensionUtils.getString(R.string.meteor_from_source, it.source)
        }

        arguments?.getString(CATEGORY_TITILE_KEY)?.let {
            tv_classify.text = DimensionUtils.getString(R.string.meteor_from_classify, it)
        }

    }

    fun bindClickListeners() {
        iv_close.setOnClickListener {
            dismissAllowingStateLoss()
        }

        tv_report.setOnClickListener {
            // Without a content id nothing is reported, but the dialog still closes.
            arguments?.getString(CONTENT_ID_KEY)?.let {
                ReportHelper.reportContent(it)
            }
            dismissAllowingStateLoss()
        }
    }
}
