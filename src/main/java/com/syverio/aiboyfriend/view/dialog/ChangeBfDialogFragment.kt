/*
 * Confirms switching to a candidate AI lover. show puts the candidate into the arguments as a
 * parcelable, keeps the callback in a field, and skips showing if a dialog with the same tag
 * exists. onAttach reads the candidate back before onViewCreated binds the nickname, avatar and
 * sign. Confirm runs requestChange on getScope; a response with ec 0 reports true with the
 * returned lover and dismisses. Cancel reports false with null.
 */
package com.syverio.aiboyfriend.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.model.AiBoyFriendApi
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.router.aiboyfriend.IAiBoyFriend
import app.network.Http as ServiceRegistry
import app.util.ResourceUtils as DimensionUtils
import kotlinx.android.synthetic.main.dialog_change_bf_layout.*
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import unnamed.setRoundedCorners as clipCorner

class ChangeBfDialogFragment : BaseDialogFragment() {
    companion object {

        fun show(
            fragmentManager: FragmentManager?, candidatesLover: AiBoyFriendApi.CandidatesLover,
            callback: ((Boolean, IAiBoyFriend.Lover?) -> Unit)?
        ) {
            fragmentManager?.let {
                if (!it.isDestroyed && it.findFragmentByTag(ChangeBfDialogFragment::class.java.simpleName) == null) {
                    val fragment = ChangeBfDialogFragment().apply {
                        arguments = Bundle().apply {
                            putParcelable(
                                "candidates_lover_change_key", candidatesLover
                            )
                        }
                        // The callback lives only in this field, not in arguments, so only
                        // instances built by show have one.
                        this.callback = callback
                    }
                    fragment.showAllowingStateLoss(
                        it,
                        ChangeBfDialogFragment::class.java.simpleName
                    )
                }
            }

        }
    }

    var candidatesLover: AiBoyFriendApi.CandidatesLover? = null
        private set
    var callback: ((Boolean, IAiBoyFriend.Lover?) -> Unit)? = null


    // 2D lovers are created from their create type, the others are switched by lover id
    private fun requestChange() {
        getScope().launch {
            // A null is_2d counts as not 2D and takes the lover id path.
            if (candidatesLover?.is_2d == true) {
                // If create_type is null, no request is sent and the dialog stays open.
                candidatesLover?.create_type?.run {
                    ServiceRegistry.GsonHolder.createApi(AiBoyFriendApi::class.java)
                        .loverCreate2d(this).run {
                            // Any nonzero ec leaves the callback uncalled and the dialog open, so
                            // the user can tap confirm again.
                            if (ec == 0) {
                                callback?.invoke(true, data?.lover)
                                dismissAllowingStateLoss()
                            }
                        }
                }
            } else {
                candidatesLover?.lover_id?.run {
                    ServiceRegistry.GsonHolder.createApi(AiBoyFriendApi::class.java)
                        .changeAIBF(this)?.run {
                            if (ec == 0) {
                                callback?.invoke(true, data?.lover)
                                dismissAllowingStateLoss()
                            }
                        }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reading in onAttach ensures candidatesLover is set before onViewCreated binds it.
        candidatesLover = arguments?.getParcelable("candidates_lover_change_key")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_change_bf_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.apply {
            decorView?.setPadding(0, 0, 0, 0)
            val attributes = attributes
            attributes?.width = DimensionUtils.getDimensionPixelSize(R.dimen.dp_296)
            // The height is the sum of two dimens, dp_156 plus dp_300.
            attributes?.height = DimensionUtils.getDimensionPixelSize(R.dimen.dp_156) + DimensionUtils.getDimensionPixelSize(R.dimen.dp_300)
            attributes?.gravity = Gravity.CENTER
            attributes?.dimAmount = 0.3f
            this@apply.attributes = attributes
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindLoverInfo()
        setupButtons()
    }

    fun setupButtons() {
        // Each tap launches a new coroutine, so repeated taps can send more than one request.
        tv_ensure.setOnClickListener { requestChange() }
        tv_cancel.setOnClickListener {
            callback?.invoke(false, null)
            dismissAllowingStateLoss()
        }
    }

    fun bindLoverInfo() {
        tv_title.text =
            DimensionUtils.getString(R.string.meteor_change_bf_title, candidatesLover?.nickname)

        iv_bf_icon.clipCorner(DimensionUtils.getDimensionPixelSize(R.dimen.dp_6))
        // The placeholder shows while the avatar loads, and also when avatar_url is null.
        Glide.with(this).load(candidatesLover?.avatar_url).centerCrop().placeholder(R.drawable.bg_d8d8d8)
            .into(iv_bf_icon)
        tv_info.text = candidatesLover?.sign
        // The sign line is forced visible even when sign is null.
        tv_info.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
