/*
 * Shows a binding conflict that compares the account already holding the binding with the current
 * one, using data fetched with the token kept in the activity-wide BlackListViewModel. The screen
 * title is set on load and set again whenever a back-stack change leaves this fragment last in the
 * fragment list. The confirm button opens a dialog that requires the exact confirmation text to be
 * typed before it stores the token and moves the view model's flow to the change-bind step. The
 * cancel button instead restarts the fetch-bind step. The back-stack listener is registered in
 * loadData and removed in onDestroy.
 */
package com.zenmerex.account.view.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import account.viewmodel.BlackListViewModel
import app.image2.ImageLoader
import app.network.Http
import app.navigation.ActivityUtils.getViewModelScope
import app.navigation.ActivityUtils.showToast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zenmerex.BaseTabOptionSimpleFragment
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import app.util.KeyboardUtils
import kotlinx.coroutines.launch

class BindFailFragment : BaseTabOptionSimpleFragment() {

    override fun getLayoutId() = R.layout.fragment_bind_fail

    /**
     * A single shared listener for negative buttons: it dismisses the dialog and ignores a null
     * one.
     */
    object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }

    }

    /**
     * Kept so the same listener instance can later be unregistered, with at most one registered at
     * a time.
     */
    private var backStackListener: FragmentManager.OnBackStackChangedListener? = null

    override fun initView(view: View) {

    }

    /**
     * Unregisters the listener so the activity's FragmentManager does not keep calling into a
     * destroyed fragment.
     */
    override fun onDestroy() {
        backStackListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        backStackListener = null
        super.onDestroy()
    }

    override fun loadData() {
        // The view model is scoped to the activity, so this fragment shares its title, token and
        // step state with the other fragments there; activity!! throws if the fragment is
        // detached.
        var model = ViewModelProvider(activity!!).get(BlackListViewModel::class.java)
        // Removes any earlier listener first so that repeated loadData calls do not stack
        // duplicate listeners.
        backStackListener?.let { activity?.supportFragmentManager?.removeOnBackStackChangedListener(it) }
        val listener = FragmentManager.OnBackStackChangedListener {
            val ac = getActivity()
            val fm = ac?.supportFragmentManager
            val fragments = fm?.fragments
            // The last entry in the fragment list is taken as the fragment now on top, and it
            // falls back to null when the activity or manager is gone.
            val bindFragment = if (ac != null && fm != null && fragments != null) {
                fragments.last()
            } else {
                null
            }
            // The title is restored only when this fragment is back on top, so it does not
            // overwrite the title set by another fragment.
            if (bindFragment == this@BindFailFragment) {
                model.titleLiveData.value = "绑定失败"
            }
        }
        backStackListener = listener
        activity?.supportFragmentManager?.addOnBackStackChangedListener(listener)

        model.titleLiveData.value = "绑定失败"
        KeyboardUtils.hideSoftInput(activity)
        // Here model.mobile is sent as the token. If it is null or the response has no data, the
        // coroutine stops silently and the views keep their inflated content, with no button
        // listeners attached.
        getViewModelScope(viewModel).launch {
            val token = model.mobile ?: return@launch
            val confirmInfo = Http.instance.createService(AccountApi::class.java)
                .confirmInfo(token).data ?: return@launch
            // Data from bind_user goes into the "cur" views and data from current_user goes into
            // the "target" views.
            requireView().findViewById<TextView>(R.id.title_tv).text =
                confirmInfo.bind_user.title
            requireView().findViewById<TextView>(R.id.cur_name_tv).text =
                confirmInfo.bind_user.nickname
            requireView().findViewById<TextView>(R.id.cur_join_time_tv).text =
                confirmInfo.bind_user.desc
            ImageLoader.with(this@BindFailFragment).load(confirmInfo.bind_user.avatar_url)
                .placeholder(R.drawable.meteor_avatar_default)
                .circleCrop()
                .into(requireView().findViewById<ImageView>(R.id.cur_avatar_iv))
            requireView().findViewById<TextView>(R.id.title_tv2).text =
                confirmInfo.current_user.title
            requireView().findViewById<TextView>(R.id.target_name_tv).text =
                confirmInfo.current_user.nickname
            requireView().findViewById<TextView>(R.id.target_join_time_tv).text =
                confirmInfo.current_user.desc
            ImageLoader.with(this@BindFailFragment).load(confirmInfo.current_user.avatar_url)
                .circleCrop()
                .placeholder(R.drawable.meteor_avatar_default)
                .into(requireView().findViewById<ImageView>(R.id.target_avatar_iv))
            // Button listeners are attached only after the data arrives, so the buttons do nothing
            // while the request is in progress.
            requireView().findViewById<Button>(R.id.button2).setOnClickListener {
                buildBindConfirmDialog(confirmInfo, model)
            }
            requireView().findViewById<Button>(R.id.cancel_bind_btn).setOnClickListener {
                // This does not close the fragment; it asks the flow's first step to start the
                // fetch-bind action again.
                model.firstStep?.perform(
                    BlackListViewModel.ActionType.DO_FETCH_BIND,
                    BlackListViewModel.ActionState.START
                )
            }
        }
    }

    /**
     * The dialog reads the confirmation data and, on a matching input, writes the token into the
     * given view model before advancing its step.
     */
    private fun buildBindConfirmDialog(
        confirmInfo: AccountApi.ConfirmInfo,
        dismissAndAction: BlackListViewModel
    ) {
        val ac = activity!!
        MaterialAlertDialogBuilder(
            ac,
            R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
        )
            .run {
                setTitle("确认换绑操作")
                // Builds the message from the word list and bolds only the highlighted words, e.g.
                // ("Rebind ", false) and ("X", true) give "Rebind X" with only X in bold.
                val ssb = SpannableStringBuilder()
                confirmInfo.confirmation.words.forEach {
                    val ss = SpannableString(it.title)
                    if (it.highlight) {
                        ss.setSpan(StyleSpan(Typeface.BOLD), 0, it.title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    ssb.append(ss)
                }
                setMessage(ssb)
                // Updated by the text watcher and read by the positive-button click handler, which
                // captures this local variable.
                var input: String = ""
                val confirmText = confirmInfo.confirmation.text
                // A null listener is passed here, and the real one is attached after show(). With
                // a builder listener the dialog would close even when the input is wrong.
                setPositiveButton("确认", null)
                setNegativeButton("取消", DismissClickListener)
                // Inflating with a throwaway FrameLayout parent and attachToRoot false gives the
                // view layout params without attaching it.
                val view = LayoutInflater.from(this@BindFailFragment.context)
                    .inflate(
                        R.layout.view_change_bind_check_input,
                        FrameLayout(this@BindFailFragment.context),
                        false
                    )
                setView(view)
                val alertDialog = show()
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    // The comparison is exact and case-sensitive: with confirmation text "ABC",
                    // typing "abc" shows the toast and keeps the dialog open.
                    if (input != confirmInfo.confirmation.text) {
                        showToast(this@BindFailFragment, "请输入${confirmInfo.confirmation.text}")
                        return@setOnClickListener
                    }
                    alertDialog.dismiss()
                    // Both fields are set before perform is called, so the change-bind step can
                    // read the confirmation text and the token.
                    dismissAndAction.email = confirmText
                    dismissAndAction.mobile = confirmInfo.token
                    dismissAndAction.firstStep?.perform(
                        BlackListViewModel.ActionType.DO_CHANGE_BIND,
                        BlackListViewModel.ActionState.SUCCESS
                    )
                }

                val inputEt = view.findViewById<EditText>(R.id.input_et)
                val inputPassIv = view.findViewById<View>(R.id.input_pass_iv)

                // The hint shows the exact text the user must type.
                inputEt.hint = confirmText
                inputEt.setHintTextColor(Color.parseColor("#999999"))
                inputEt.addTextChangedListener(object: TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // The check icon appears only while the field matches the confirmation
                        // text exactly, the same test the positive button applies.
                        inputPassIv.visibility = if (s.toString() == confirmText) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        input = s.toString()
                    }

                })

            }
    }
}
