/*
 * Shows a full-screen guide overlay that closes on a tap, in one of three variants chosen by a
 * business key. showGuide in the companion checks the MMKV flag for that key. If the flag is unset
 * and no fragment with the fixed tag exists, it builds the dialog through NoviceGuideBuilder,
 * which puts the key into the argument bundle. In onViewCreated the fragment reads the key back,
 * writes that key's seen flag, and switches which icon pair and text are visible. The window
 * starts non-focusable; WindowShowListener clears that and applies full screen once the dialog is
 * shown.
 */
package com.zenmerex.handsome.view.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.zenmerex.base.dialog.core.BaseDialogFragment
import com.tencent.mmkv.MMKV
import com.zenmerex.handsome.R

import app.util.ResourceUtils
import app.util.StatusBarUtils
import com.zenmerex.base.dialog.core.DialogBuilder as FragmentBuilder

class MeteorCollectNoviceGuideDialogFragment : BaseDialogFragment() {


    override fun buildContent(builder: BaseDialogFragment.ContentViewBuilder): BaseDialogFragment.ContentViewBuilder {
        val contentView = LayoutInflater.from(activity).inflate(layoutId, null)
        return builder?.apply { setCustomView(contentView) }!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses a style with no dimming; onStart then makes the background transparent and the
        // window fill the screen, so the layout covers the whole display.
        return Dialog(activity, R.style.SDL_DialogNoDimStyle)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ResourceUtils.getDrawable(R.color.transparent))
            val params = it.attributes
            params.gravity = Gravity.CENTER
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before onStart shows the dialog, so the non-focusable flag and the show listener
        // are already in place when the dialog first appears.
        configureWindow()
        bindBusinessKey()
        bindClickListeners()
    }

    private fun dismissIfAdded() {
        if (this.isAdded) {
            this.dismissAllowingStateLoss()
        }
    }

    // Not focusable until shown; the show listener restores focus and goes full screen
    private fun configureWindow() {
        // Inside apply, this is the Dialog, so the show listener is attached to the dialog itself
        // while the flag is added to its window.
        this.dialog?.apply {
            dialog?.window?.let {
                it.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                this.setOnShowListener(WindowShowListener(it))
            }
        }
    }

    private fun bindClickListeners() {
        // A tap anywhere on the root closes the guide; the seen flag was already written in
        // bindBusinessKey.
        requireView().findViewById<ConstraintLayout>(R.id.collection_novice_guide)
            .setOnClickListener {
                dismissIfAdded()
            }
    }

    /**
     * For example, the key "novice_guide_recommend" writes that flag, shows the recommend icon and
     * its dot, hides the other four images and sets the recommend text. Null arguments, a null key
     * or an unknown key change nothing and write no flag.
     */
    private fun bindBusinessKey() {

        val args: Bundle? = arguments
        if (args != null) {
            val key: String? = args.getString(KEY_LOGIC_SOURCE_KEY)
            if (key != null) {
                if (KEY_GUIDE_COLLECT == key) {
                    // The flag is written when the view is built, not when the guide is dismissed,
                    // so a guide counts as seen as soon as it appears.
                    saveFlag(KEY_GUIDE_COLLECT)
                    requireView().findViewById<ImageView>(R.id.iv_collect_new).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_collect_new_point).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_recommend_icon).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_recommend_point).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_add_friend).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_add_friend_point).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_novice_guide_txt).text = ResourceUtils.getString(R.string.meteor_novice_guide_collect)
                    return
                }
                if (KEY_GUIDE_RECOMMEND == key) {
                    saveFlag(KEY_GUIDE_RECOMMEND)
                    requireView().findViewById<ImageView>(R.id.iv_collect_new).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_collect_new_point).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_recommend_icon).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_recommend_point).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_add_friend).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_add_friend_point).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_novice_guide_txt).text = ResourceUtils.getString(R.string.meteor_novice_guide_recommend)
                    return
                }
                if (KEY_GUIDE_ADD_FRIEND == key) {
                    saveFlag(KEY_GUIDE_ADD_FRIEND)
                    requireView().findViewById<ImageView>(R.id.iv_collect_new).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_collect_new_point).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_recommend_icon).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_recommend_point).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_add_friend).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_add_friend_point).visibility = View.VISIBLE
                    // No return is needed here because this is the last branch.
                    requireView().findViewById<TextView>(R.id.tv_novice_guide_txt).text = ResourceUtils.getString(R.string.meteor_novice_add_friend)
                }
            }
        }
    }

    private val layoutId: Int
        private get() = R.layout.dialog_collect_novice_guide

    /**
     * Holds the window captured in configureWindow; the dialog argument to onShow is not used.
     */
    internal class WindowShowListener(private val window: Window) : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface?) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            StatusBarUtils.setFullScreen(window)
        }
    }

    class NoviceGuideBuilder(
        context: Context?,
        fragmentManager: FragmentManager?,
        cls: Class<*>?
    ) : FragmentBuilder(context, fragmentManager, cls) {
        /**
         * Stays null unless setBusinessKey is called; a null key is then stored in the bundle and
         * the fragment keeps the layout's default visibility.
         */
        private var businessKey: String? = null
        override fun buildArguments(): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_LOGIC_SOURCE_KEY, businessKey)
            return bundle
        }

        /**
         * Returns the same builder so that createBuilder, setBusinessKey and show can be chained.
         */
        fun setBusinessKey(bk: String?): NoviceGuideBuilder {
            this.businessKey = bk
            return this
        }

        override fun build(): FragmentBuilder {
            return self()
        }

        fun self(): NoviceGuideBuilder {
            return this
        }
    }

    companion object {
        private const val KEY_GUIDE_COLLECT = "novice_guide_collect"
        private const val KEY_GUIDE_RECOMMEND = "novice_guide_recommend"
        private const val KEY_GUIDE_ADD_FRIEND = "novice_guide_add_friend"
        private const val KEY_LOGIC_SOURCE_KEY = "business_key"

        fun createBuilder(
            context: Context?,
            fragmentManager: FragmentManager?
        ): NoviceGuideBuilder? {
            return NoviceGuideBuilder(
                context, fragmentManager,
                MeteorCollectNoviceGuideDialogFragment::class.java
            )
        }

        /**
         * A missing key decodes as false, so a guide that was never shown counts as not seen and
         * is shown.
         */
        private fun shouldShow(key: String): Boolean {
            return !isSeen(key)
        }

        private fun isSeen(key: String): Boolean {
            return MMKV.defaultMMKV().decodeBool(key, false)
        }

        private fun saveFlag(key: String?) {
            MMKV.defaultMMKV().encode(key, true)
        }

        /**
         * Only the add-friend guide is checked here; showGuide checks the same flag again, so this
         * outer test only skips the call.
         */
        fun showNoviceGuideOnce(activity: FragmentActivity?) {
            if (!isSeen(KEY_GUIDE_ADD_FRIEND)) {
                showGuide(
                    activity,
                    KEY_GUIDE_ADD_FRIEND
                )
            }
        }

        /**
         * For example, on a first run with "novice_guide_collect" the flag is false, so the dialog
         * shows and writes true; every later call with that key does nothing. A null activity also
         * does nothing.
         */
        fun showGuide(activity: FragmentActivity?, business: String) {
            if (shouldShow(business) && activity != null) {
                showDialog(
                    activity,
                    "MeteorCollectNoviceGuideDialogFragment",
                    business
                )
            }
        }

        /**
         * All three variants share one tag, so a request made while any guide is showing is
         * dropped, not queued.
         */
        private fun showDialog(mFragmentActivity: FragmentActivity, tag: String, whichGuide: String) {
            val fragmentManager = mFragmentActivity.supportFragmentManager
            if (fragmentManager != null) {
                if (fragmentManager.findFragmentByTag(tag) == null) {
                    createBuilder(mFragmentActivity, fragmentManager)
                        ?.setBusinessKey(whichGuide)
                        ?.show(tag)
                }
            }
        }
    }
}
