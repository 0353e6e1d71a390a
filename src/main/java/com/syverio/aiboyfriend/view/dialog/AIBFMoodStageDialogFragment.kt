/*
 * Shows a centered dialog for a mood-stage award: title, optional extra info, icon and a vertical
 * list of text items. show packs the award into the fragment arguments, onAttach reads it back,
 * and onViewCreated binds it to the views and wires the confirm button to dismiss.
 * showFromActivity looks up the currently visible activity through the router service and uses its
 * fragment manager, so callers need no manager of their own. A null award still shows the dialog,
 * with empty texts and the hidden info line.
 */
package com.syverio.aiboyfriend.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer

import com.syverio.aiboyfriend.view.item.MoodStateTxtItemModel
import app.util.ResourceUtils as DimensionUtils
import app.util.AppContextHolder
import com.bumptech.glide.Glide
import app.recycler.ItemAdapter

class AIBFMoodStageDialogFragment : BaseDialogFragment() {

    /**
     * This is null when no award was passed, and every binding below then falls back to empty
     * text.
     */
    private var award: AiBoyFriendApi.Award? = null

    // The callback is not stored or invoked.
    fun setDismissCallback(callback: (() -> Unit)?) {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The award is read in onAttach, so it is set before onViewCreated binds it. A recreated
        // fragment reads it again from the retained arguments.
        award = arguments?.getParcelable("mood_value_award_key")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_ai_bf_mood_stage_layout, container, false)
    }

    private fun bindConfirmButton() {
        view?.findViewById<TextView>(R.id.tv_sure)?.setOnClickListener {
            dismissAllowingStateLoss()
        }

    }

    private fun bindAwardData() {
        view?.findViewById<TextView>(R.id.tv_title)?.text = award?.title

        view?.findViewById<TextView>(R.id.tv_info)?.text = award?.extraInfo
        // The info line collapses when extraInfo is null or empty, for example "".
        val visibility =
            if (award?.extraInfo.isNullOrEmpty()) View.GONE else View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_info)?.visibility = visibility
        // Glide is tied to this fragment's lifecycle and shows the grey placeholder while the icon
        // loads.
        Glide.with(this)
            .load(award?.icon)
            .placeholder(R.drawable.bg_d8d8d8)
            .into(requireView().findViewById<ImageView>(R.id.iv_mood_icon))

        val linearLayoutManager = LinearLayoutManager(AppContextHolder.appContext)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        val adapter = ItemAdapter()
        // The adapter and a vertical layout manager are attached before items are set.
        requireView().findViewById<RecyclerView>(R.id.rv_mood_state_txt_list).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_mood_state_txt_list).layoutManager =
            linearLayoutManager
        // Each award list entry is wrapped in one MoodStateTxtItemModel. A null list leaves the
        // adapter without items.
        award?.list?.map { MoodStateTxtItemModel(it) }?.let {
            adapter.setItems(it)
        }
    }

    override fun onResume() {
        super.onResume()

        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            setBackgroundDrawable(
                ContextCompat.getDrawable(AppContextHolder.appContext, R.color.transparent)
            )
            val windowParams: WindowManager.LayoutParams? = attributes
            // The width is the screen width minus dp_56 in pixels. For example, 1080 − 168 = 912
            // when dp_56 resolves to 168px. The height wraps the content.
            windowParams?.width =
                DimensionUtils.getWidth() - DimensionUtils.getPixelSize(R.dimen.dp_56)
            windowParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
            windowParams?.gravity = Gravity.CENTER
            windowParams?.dimAmount = 0.3F
            attributes = windowParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindAwardData()
        bindConfirmButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "AIBFMoodStageDialogFragment"
        private const val KEY_MOOD_VALUE_AWARD = "mood_value_award_key"

        fun show(
            fragmentManager: FragmentManager?,
            award: AiBoyFriendApi.Award?,
            dismissCallback: (() -> Unit)?
        ) {
            // A null or destroyed manager skips silently, and the tag check keeps only one
            // instance attached.
            if (fragmentManager != null && fragmentManager.isDestroyed.not()
                && fragmentManager.findFragmentByTag(TAG) == null
            ) {
                AIBFMoodStageDialogFragment().apply {
                    arguments = Bundle().apply {
                        // A null award leaves the bundle empty, so onAttach later reads null.
                        award?.let { putParcelable(KEY_MOOD_VALUE_AWARD, it) }
                    }
                    setDismissCallback(dismissCallback)
                }.showAllowingStateLoss(fragmentManager, TAG)
            }
        }
        fun showFromActivity(
            award: AiBoyFriendApi.Award?,
            dismissCallback: (() -> Unit)? = null
        ) {
            // When no activity is currently visible, a null manager is passed and show does
            // nothing.
            val activity: FragmentActivity? =
                loadServer(this, IActivityOwner::class.java).curVisibleActivity()?.get()
            show(activity?.supportFragmentManager,  award, dismissCallback)
        }

    }
}
