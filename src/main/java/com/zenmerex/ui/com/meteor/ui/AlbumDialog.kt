/*
 * Bottom-anchored dialog offering two album sources: choosing one passes true for the local button
 * or false for the other to onResult, then dismisses, while cancel only dismisses.
 * onDestroyCallback runs when the view is destroyed. The choice buttons clear it first, so it
 * fires only when the dialog goes away without a choice.
 */
package com.zenmerex.ui.com.meteor.ui

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.util.ResourceUtils
import com.zenmerex.ui.R

class AlbumDialog : DialogFragment() {
    var onResult: ((isLocal: Boolean) -> Unit)? = null
    var onDestroyCallback: (() -> Unit)? = null

    override fun getTheme(): Int {
        return (R.style.SDL_DialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.view_alubm, container, false)
        val localBtn = view.findViewById<View>(R.id.local_btn)
        val couldAlbum = view.findViewById<View>(R.id.could_btn)
        val cancelBtn = view.findViewById<View>(R.id.cancel_btn)
        cancelBtn.setOnClickListener { dismiss() }
        localBtn.setOnClickListener { onResult?.invoke(true); onDestroyCallback = null; dismiss() }
        couldAlbum.setOnClickListener { onResult?.invoke(false); onDestroyCallback = null; dismiss() }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyCallback?.invoke()
    }

    /**
     * Runs on every resume so the window stays full width, fixed height and pinned to the bottom;
     * with no dialog window nothing is changed.
     */
    override fun onResume() {
        super.onResume()
        //重新定义dialog
        val dialogWindow: Window = dialog?.window ?: return
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        dialogWindow.setBackgroundDrawable(activity?.let { ContextCompat.getDrawable(it, R.color.transparent) })
        val dialogAtrribu = dialogWindow.attributes
        dialogAtrribu.width = WindowManager.LayoutParams.MATCH_PARENT
        dialogAtrribu.height = ResourceUtils.getDimensionPixelSize(R.dimen.dp_220)
        dialogAtrribu.gravity = Gravity.BOTTOM
        // The attributes are assigned back so the window applies the edited layout params.
        dialogWindow.attributes = dialogAtrribu
    }
}
