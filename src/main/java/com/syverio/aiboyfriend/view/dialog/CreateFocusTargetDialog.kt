/*
 * Shows a centered dialog where the user types a name for a new focus target, with a character
 * counter and a clear button that follow the text. The view model comes from the hosting
 * activity's ViewModelProvider. create_btn passes the text to that view model and dismisses;
 * cancle_btn only hides the keyboard and dismisses. Window size, gravity and animation are set in
 * onResume, once the dialog and its window are in place.
 */
package com.syverio.aiboyfriend.view.dialog

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.syverio.aiboyfriend.R
import com.syverio.aiboyfriend.viewmodel.FocusViewModel
import com.zenmerex.base.BaseDialogFragment

import app.util.KeyboardUtils
import app.image2.AppUiUtils as ToastHelper

import unnamed.setOnDebouncedClickListener as setOnClick

class CreateFocusTargetDialog : BaseDialogFragment() {

    /**
     * Null if no activity is attached at inflation; every use goes through ?., so creation is then
     * skipped while the dialog still closes.
     */
    var viewModel: FocusViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Scoped to the activity, not the fragment, so anything in the same activity that gets
        // FocusViewModel sees the same instance.
        viewModel = activity?.let { ViewModelProvider(it).get(FocusViewModel::class.java) }
        val root = inflater.inflate(R.layout.dialog_create_focus_target, container, false)

        val editText = root.findViewById<EditText>(R.id.collection_edittexttextpersonname)
        val textChangeTv = root.findViewById<TextView>(R.id.collection_textview5)
        val clearContentBtn = root.findViewById<View>(R.id.input_clear_btn)

        // Starts at zero because the field starts empty; afterTextChanged then keeps the length/10
        // form, e.g. typing "abc" shows 3/10.
        textChangeTv.text = "0/10"

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // 清除按钮控制
                val visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                // setText("") also fires this watcher, so the clear button hides itself and the
                // counter returns to 0/10.
                clearContentBtn.visibility = visibility
                // 更新字数统计
                textChangeTv.text = "${s?.length}/10"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        clearContentBtn.setOnClickListener {
            editText.setText("")
        }

        // The keyboard is hidden with the edit text's window token before dismiss, while the view
        // is still attached to its window.
        root.findViewById<View>(R.id.cancle_btn).setOnClickListener {
            // 隐藏键盘
            (context?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager?)
                ?.hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            dismiss()
        }
        root.findViewById<View>(R.id.create_btn).setOnClick {
            val content = editText.text
            // Empty input only shows a toast and returns, leaving the dialog open; a name of only
            // spaces passes this check.
            if (content.isNullOrEmpty()) {
                val toast = Toast.makeText(activity, "请输入名称", Toast.LENGTH_SHORT)
                ToastHelper.showSafely(toast)
                return@setOnClick
            }
            // Stops further taps on this button from sending a second createTarget before the
            // dialog closes.
            it?.isClickable = false
            KeyboardUtils.hideKeyboardNotForce(activity)
            viewModel?.createTarget(editText.text.toString())
            dismiss()
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.decorView?.setPadding(
            0, 0, 0, 0
        )
        val params = dialog?.window?.attributes
        // The size comes from fixed dimension resources, and the animation style comes from the
        // base library's resources.
        params?.width = resources.getDimensionPixelOffset(R.dimen.dp_318)
        params?.height = resources.getDimensionPixelOffset(R.dimen.dp_213)
        params?.gravity = Gravity.CENTER
        params?.windowAnimations = com.zenmerex.base.R.style.BottomToTopAnim
        // The changed attributes object is written back so the window applies them.
        dialog?.window?.attributes = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
