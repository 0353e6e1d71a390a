/*
 * Shows an operation popup built from a JSON string in the "key_params" argument, which holds an
 * image URL, the image's width and height, and an action scheme. The image is scaled to a fixed
 * width while keeping its aspect ratio, and its corners are rounded. Every JSON field is copied
 * into an analytics map that is sent with the show, click and close events. Tapping the image
 * dispatches the action scheme and closes the popup, the close icon only closes it, and back
 * presses and outside touches cannot cancel it.
 */
package com.zenmerex.handsome.view.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import app.util.ResourceUtils
import app.image2.ImageLoader
import app.analytics.GrowingIoHelper
import unnamed.setRoundedCorners
import unnamed.setSize
import com.google.gson.JsonParser
import com.zenmerex.base.BaseDialogFragment
import com.zenmerex.handsome.R
import com.zenmerex.router.scheme.SchemeDispatcher

/**
 * 操作弹窗
 */
class OperationDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = inflater.inflate(R.layout.operation_dialog, container, false)
        // requestFeature only takes effect before the dialog's content is set, which is why it is
        // called here while the view is being created.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return inflate;
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        // Runs on every resume: zero padding and a transparent decor let the MATCH_PARENT width
        // reach the screen edges, with the background dimmed at 0.5.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        val attributes = window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes?.windowAnimations = 0
        attributes?.dimAmount = 0.5f
        attributes?.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        window?.attributes = attributes
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            val paramsStr = arguments?.getString("key_params")
            // Precondition: the JSON must contain image_url, width, height and action; a missing
            // key makes get return null, and the call on it then fails.
            val operation = JsonParser().parse(paramsStr)
            val jsonObject = operation.asJsonObject
            val image_url = jsonObject.get("image_url").asString
            val width = jsonObject.get("width").asInt
            val height = jsonObject.get("height").asInt
            val action = jsonObject.get("action").asString
            val ivOperation = view.findViewById<ImageView?>(R.id.iv_operation)
            val map = mutableMapOf<String, String>()
            // Keys "id" and "type" are renamed to op_popup_id and op_popup_type, and every value
            // is read with asString, so all fields must be primitives (numbers become their string
            // form).
            jsonObject.keySet().forEach {
                var key = it
                when(it){
                    "id"-> key= "op_popup_id"
                    "type"->key="op_popup_type"
                }
                map[key] = jsonObject.get(it).asString
            }
            GrowingIoHelper.track("op_popup_show", map)
            if (ivOperation != null) {
                ImageLoader.with(this).load(image_url).into(ivOperation)
            }
            val w = ResourceUtils.getDimensionPixelSize(R.dimen.dp_295)
            // Keeps the aspect ratio at the fixed dp_295 width using float math. For example,
            // width 750 and height 1000 with w = 885 px give h = 1000 / 750 × 885 = 1180 px; a
            // width of 0 would give infinity.
            val h = height * 1F / width * w * 1F
            ivOperation?.setSize(w * 1F, h)
            ivOperation.setRoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_8))
            ivOperation?.setOnClickListener {
                GrowingIoHelper.track("op_popup_click",map)
                SchemeDispatcher.dispatch(action)
                dismiss()
            }
            view.findViewById<View?>(R.id.iv_close)?.setOnClickListener {
                GrowingIoHelper.track("op_popup_close", map)
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
