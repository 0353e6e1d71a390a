/*
 * Edit screen for the user's introduction text, started for a result with request code 1001. The
 * caller passes the current text and an IS_ONLY_SUBMIT flag. When the flag is true, submit sends
 * the trimmed text to AccountApi.updateUser and returns it only if the server accepts it. When the
 * flag is false, the text is handed straight back through the result Intent under USER_INTRO_STR.
 * A TextWatcher updates the character counter and enables the toolbar's right-hand submit view
 * only while the text differs from the signed-in user's current sign. The toolbar renderer creates
 * that submit view and starts it disabled.
 */
package com.zenmerex.account.view.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import app.util.ResourceUtils
import app.util.StatusBarUtils
import app.util.TextStyles
import app.toast.ToastUtils
import app.keyboard.KeyboardVisibilityHelper
import app.network.Http
import app.navigation2.Navigator
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.loadServer
import kotlinx.android.synthetic.main.account_activity_introduction_layout.*
import kotlinx.coroutines.launch

class UserIntroActivity : BaseToolbarActivity() {

    companion object {
        @Keep
        const val USER_INTRO_REQUEST_CODE = 1001

        @Keep
        const val USER_INTRO_STR = "user_intro_str"

        @Keep
        const val INTRO_STR = "extra_intro_str"

        @Keep
        const val IS_ONLY_SUBMIT = "is_only_submit"

        /**
         * The caller receives the result in onActivityResult under USER_INTRO_REQUEST_CODE;
         * introStr fills the editor and isOnlySubmit chooses between saving to the server and just
         * returning the text.
         */
        fun startActivity(activity: Activity,introStr:String,isOnlySubmit:Boolean) {
            val bundle = Bundle()
            bundle.putString(INTRO_STR,introStr)
            bundle.putBoolean(IS_ONLY_SUBMIT,isOnlySubmit)
            Navigator.startActivityForResultWithBundle(activity,UserIntroActivity::class.java,bundle, USER_INTRO_REQUEST_CODE)
        }

    }

    /**
     * Initialised here and never reassigned, so the safe calls below always reach the helper.
     */
    val inputHelper: KeyboardVisibilityHelper? = KeyboardVisibilityHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        // Runs before bindTextWatcher, so setting the initial text does not trigger the watcher;
        // the counter is therefore set by hand inside loadIntro.
        loadIntro()
        bindTextWatcher()
        attachInputHelper()
    }

    @SuppressLint("SetTextI18n")
    private fun loadIntro() {
        val extras = intent.extras
        if (extras != null) {
            val userIntroStr = extras.getString(INTRO_STR, "")
            if (userIntroStr == null || userIntroStr.isEmpty()) return
            // If the passed text equals the server's placeholder string, it is shown as a hint,
            // leaving the field empty and the counter unset.
            if (userIntroStr == ResourceUtils.getString(R.string.introduction_hint_server)) {
                input_desc_et.setHint(R.string.introduction_hint_server)
            } else {
                input_desc_et.setText(userIntroStr)
                // For example, an introduction of "hello" sets the counter with 5.
                this.tv_input_num.text = getString(R.string.introduction_hint_num, userIntroStr.length)
            }
        }
    }

    private fun attachInputHelper() {
        inputHelper?.showKeyboard(input_desc_et)
    }

    private fun handleSubmit() {
        //先收起软键盘
        inputHelper?.hideKeyboard(input_desc_et)
        val extras = intent.extras
        // Without extras, submit does nothing: nothing is sent and the screen stays open.
        if (extras != null) {
            val isOnly = extras.getBoolean(IS_ONLY_SUBMIT)
            if (isOnly) {
                // The server receives trimmed text, and finishWithResult returns the same trimmed
                // text.
                val desc = input_desc_et.text.toString().trim()
                val params = mutableMapOf<String, Any>()
                params["sign"] = if (desc.isEmpty()) "" else desc
                getScope().launch {
                    val service = Http.instance.createService(AccountApi::class.java)
                    val resp = service.updateUser(params)
                    // A non-zero ec leaves the screen open with no message, so the user can retry.
                    if (resp.ec == 0) {
                        //修改用户简介成功之后，上传用户数据
                        loadServer(this, IAccount::class.java).uploadUserInfo()
                        ToastUtils.showToastCatching("修改用户简介成功~")
                        // Runs after the toast, so the result is delivered only after a successful
                        // update.
                        finishWithResult()
                    }
                }
            } else {
                // Local-only mode returns the untrimmed text.
                finishWithResult()
            }
        }
    }

    /***
     * 绑定输入监听
     */
    private fun bindTextWatcher() {
        // The user model is read once, when the watcher is bound, and never refreshed; later edits
        // are always compared with that snapshot.
        val userModel = loadServer(this, IAccount::class.java).fetchCurUser().value
        input_desc_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val currentNum = s.length
                    tv_input_num.text = getString(R.string.introduction_hint_num, currentNum)
                    // Only warns at 100 or more characters, repeating on every change at that
                    // length; it does not cut the text.
                    if (s.length >= 100) {
                        ToastUtils.showToastCatching(ResourceUtils.formatString(com.zenmerex.base.R.string.meteor_comment_length_hit, 100))
                    }
                }
                //发布按钮与当前个人介绍比较，做一些按钮状态的展示和过渡
                if (userModel?.sign != input_desc_et.text.toString()) {
                    // toolbarRightView is null until the toolbar renderer has run; in that case
                    // the safe calls in updateSubmitState do nothing.
                    updateSubmitState(toolbarRightView, true)
                } else {
                    updateSubmitState(toolbarRightView, false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Both isEnabled and isClickable are set, and the colour changes with them (333333 when
     * enabled, 999999 when disabled), so the look follows the state.
     */
    private fun updateSubmitState(rightView: TextView?,isEnable:Boolean){
        rightView?.isEnabled = isEnable
        rightView?.isClickable = isEnable
        if (isEnable) {
            rightView?.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
        } else {
            rightView?.setTextColor(ContextCompat.getColor(this, R.color.color_999999))
        }
    }

    /**
     * Set only inside the toolbar renderer below.
     */
    var toolbarRightView: TextView? = null
    override fun getToolbarConfig(): BaseToolbar {
        val title = getString(R.string.account_setting_introduction)
        return CustomToolbar(title = title, renderer = {
            val toolbarTitle = it.findViewById<TextView>(R.id.toolbar_title_tv)
            toolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            TextStyles.applyMediumTypeface(toolbarTitle)
            val addView = LayoutInflater.from(this).inflate(R.layout.connect_publish_toolbar, it, true)
            toolbarRightView = addView.findViewById(R.id.toolbar_right_tv)
            toolbarRightView?.setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            TextStyles.applyMediumTypeface(toolbarRightView)

            it.findViewById<ImageView>(R.id.toolbar_back_btn).setOnClickListener {
                // Leaving through the back button returns no result, so the caller keeps its old
                // text.
                inputHelper?.hideKeyboard(input_desc_et)
                finish()
            }
            toolbarRightView?.setOnClickListener {
                handleSubmit()
            }
            updateSubmitState(toolbarRightView, false)
        })
    }


    fun getLayoutId(): Int = R.layout.account_activity_introduction_layout
    //用户修改简介后，保存新的数据返回
    private fun finishWithResult() {
        val data = Intent()
        val text = input_desc_et.text.toString()
        // Trims only in server mode, so the returned text matches what updateUser received.
        data.putExtra(USER_INTRO_STR, if (intent.extras?.getBoolean(IS_ONLY_SUBMIT) == true) text.trim() else text)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
