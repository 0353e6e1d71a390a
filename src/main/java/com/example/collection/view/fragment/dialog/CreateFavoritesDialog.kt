/*
 * Shows a fixed-size centered dialog where the user types a folder name and can tick a private
 * checkbox. A character counter and a clear button follow the text field. Pressing create with a
 * non-empty name calls CollectionApi.favoriteCreate in a main-thread coroutine. When the
 * response's ec is 0, its data is published on resultLiveData for observers. The dialog then
 * dismisses whether or not ec was 0. Only a thrown exception keeps the dialog open with the button
 * clickable again.
 */
package com.example.collection.view.fragment.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.network.Http
import app.image2.AppUiUtils
import app.util.KeyboardUtils
import com.example.collection.CollectionApi
import com.example.collection.R
import com.growingio.android.sdk.autoburry.VdsAgent
import com.zenmerex.base.BaseDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.setOnDebouncedClickListener

class CreateFavoritesDialog : BaseDialogFragment() {
    /**
     * Written only from the main-dispatcher coroutine and only on ec == 0. It keeps its initial
     * null otherwise, so observers see nothing on failure.
     */
    val resultLiveData = MutableLiveData<JSONObject?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_create_factories, container, false)
        val edittext = view.findViewById<EditText>(R.id.collection_edittexttextpersonname)
        val textChangeTv = view.findViewById<TextView>(R.id.collection_textview5)
        val clearContentBtn = view.findViewById<View>(R.id.input_clear_btn)
        textChangeTv.text = "0/12"
        edittext.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}


            // Runs on every edit, including setText(""). Typing "abc" shows the clear button and
            // sets the counter to "3/12". Clearing hides the button and shows "0/12".
            override fun afterTextChanged(s: Editable?) {
                clearContentBtn.visibility = if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE
                VdsAgent.onSetViewVisibility(clearContentBtn, if (s != null && s.isNotEmpty()) View.VISIBLE else View.GONE)
                textChangeTv.text = "${s?.length}/12"
            }

        })
        clearContentBtn.setOnClickListener {
            edittext.setText("")

        }

        val cancleBtn = view.findViewById<View>(R.id.cancle_btn)
        // The keyboard is hidden before dismissing so it does not stay open over the underlying
        // screen.
        cancleBtn.setOnClickListener {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(edittext.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            this.dismiss()
        }
        val privateBtn = view.findViewById<CheckBox>(R.id.private_radiobutton)

        // The checkbox state is only logged here; its value is read when create is pressed.
        privateBtn.setOnCheckedChangeListener { buttonView, isChecked ->
            Log.e("setOnCheckedChangeListener", "$isChecked")
        }



        val createBtn = view.findViewById<View>(R.id.create_btn)
        createBtn.setOnDebouncedClickListener {
            // The check is true for both null and empty text, so either case shows a toast and
            // sends no request.
            if(edittext.text?.isEmpty() != false){
                AppUiUtils.showSafely(Toast.makeText(this.activity, "请输入名称", Toast.LENGTH_SHORT))
                return@setOnDebouncedClickListener
            }
            // The button is disabled to block repeat submissions while the request runs. Only the
            // exception path re-enables it, because every other path ends with a dismiss.
            it?.isClickable = false
            KeyboardUtils.hideKeyboard(activity)
            // Dispatchers.Main lets the coroutine touch views and assign LiveData.value, which
            // must be set on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                val service = Http.instance.createService(CollectionApi::class.java)
                val model = try {
                    // The name is sent exactly as typed, with an empty second argument. The
                    // private checkbox maps to is_private 1 or 0.
                    service.favoriteCreate(
                        edittext.text.toString(), "",
                        is_private = if (privateBtn.isChecked) 1 else 0
                    )
                } catch (e: Exception) {
                    Log.e("CreateFavoritesDialog", "favoriteCreate failed", e)
                    it?.isClickable = true
                    return@launch
                }
                // If the fragment was removed during the request, the result, keyboard and
                // dismiss steps are all skipped.
                if (!isAdded) return@launch
                // A non-zero ec skips publishing but still dismisses the dialog.
                if (model.ec == 0) {
                    resultLiveData.value = model.data
                }
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.hideSoftInputFromWindow(edittext.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                // The request can finish after the host's state is saved. A plain dismiss could
                // throw there, while this variant does not.
                this@CreateFavoritesDialog.dismissAllowingStateLoss()
            }
        }
        return view

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on each resume. It removes the decor padding and sizes the window from the
        // dp_270 and dp_187 dimensions.
        val window = dialog?.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        val params = window?.attributes
        params?.width = resources.getDimensionPixelOffset(R.dimen.dp_270)
        params?.height = resources.getDimensionPixelOffset(R.dimen.dp_187)
        params?.gravity = Gravity.CENTER
        // 设置动画赋值
        params?.windowAnimations = com.zenmerex.base.R.style.BottomToTopAnim
        window?.attributes = params

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
