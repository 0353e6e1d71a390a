/*
 * Lets the current user edit their profile. It loads the user from the IAccount service and keeps
 * two copies: an untouched original and a working copy that edits are written into. Edits arrive
 * in two ways: through onActivityResult from child screens, and from a bottom gender picker.
 * Location and gender changes are sent to the server at once. The toolbar's commit button runs
 * submitData, which reads the views back into the working copy and sends only fields that differ
 * from the original. Each field's text follows a show_type code: 0 shows the select prompt, 1
 * shows the not-shown text, and any other value shows the stored value.
 */
package com.zenmerex.account.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import com.zenmerex.account.view.fragment.UserBirthdayFragment
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.regions.view.a.RegionsActivity
import com.zenmerex.regions.view.f.RegionsCountryFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer
import unnamed.setRoundedCorners
import com.bumptech.glide.Glide
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import kotlinx.android.synthetic.main.activity_user_edit.*
import kotlinx.coroutines.launch
import app.navigation.logObject
import app.navigation2.Navigator
import app.toolbar.BaseToolbar
import app.toolbar.CustomToolbar
import app.keyboard.KeyboardVisibilityHelper
import app.network.Http
import app.util.StatusBarUtils
import app.toast.ToastUtils
import app.util.ResourceUtils as UIUtils

class UserEditActivity : BaseToolbarActivity() {
    //用户原始资料
    lateinit var originUser: UserLiteModel
    //用户修改后的资料
    lateinit var changeUserModel: UserLiteModel
    /**
     * Labels for the gender picker, filled in initPickerView. The picker's selected index points
     * into this list.
     */
    lateinit var cardItem: MutableList<String>
    /**
     * Built in initPickerView and shown when name_tv7 is clicked.
     */
    lateinit var pvCustomOptions: OptionsPickerView<String>
    /**
     * Upload id returned by the avatar screen. When set, submitData sends it as "avatar". The
     * local path stored in changeUserModel.avatar is used only for display and for handing back to
     * the avatar screen.
     */
    private var imageUploadUuid: String? = null
    /**
     * Request code used to start UserTargetChangeActivity and matched again in onActivityResult.
     */
    private val avatarRequestCode = 1198
    /**
     * Separator that joinArea puts between country, province and city. It is one character long,
     * which is what lets joinArea drop the trailing one with length - 1.
     */
    private val vox_effectType = "⋅"
    /**
     * Opens the keyboard on the nickname field, and hides it before the screen leaves through
     * cancel or commit.
     */
    val keyboardHelper = KeyboardVisibilityHelper()

    fun getLayoutId(): Int {
        return R.layout.activity_user_edit
    }


    /**
     * A single stateless listener shared by all uses. It opens the birthday screen;
     * onActivityResult reads birthday results under request code 1201.
     */
    private object BirthdayClickListener:View.OnClickListener {
        override fun onClick(view: View?) {
            UserBirthdayFragment.launch()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, Color.WHITE)
        setContentView(getLayoutId())
        // initData sets the lateinit models before any click handler or result reads them. If no
        // cached user exists, it finishes the screen and returns early, but the two calls below
        // still run.
        initData()
        initLister()
        initPickerView()
        // The start helper sets this flag so the screen opens ready to type a new nickname.
        if (intent.getBooleanExtra("is_edit_name", false)) {
            keyboardHelper.showKeyboard(et_user_nike_name)
        }
    }

    /**
     * Dispatches results by request code. Only RESULT_OK results are handled; anything else leaves
     * the model and views unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UserIntroActivity.USER_INTRO_REQUEST_CODE && resultCode == RESULT_OK) {
            val intro = data?.getStringExtra("user_intro_str")
            // An empty intro puts back the add-introduction prompt, and submitData later refuses
            // to send that prompt as the sign.
            tv_add_introduction.text = if (intro.isNullOrEmpty()) {
                UIUtils.getString(R.string.account_setting_add_introduction)
            } else {
                intro
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // A value of 1 means the user chose to hide their location. A missing extra defaults
            // to 2, which is treated as showing it.
            if (data?.getIntExtra("show_location_model", 2) == 1) {
                tv_area_content.text = UIUtils.getString(R.string.meteor_not_show)
                // Clears all location fields and sets address mode 1, so getAreaText and the
                // server both treat the location as hidden.
                changeUserModel.country = ""
                changeUserModel.province = ""
                changeUserModel.city = ""
                changeUserModel.ios_country_code = ""
                changeUserModel.show?.show_type_address = 1
                // Location is saved immediately rather than waiting for commit.
                submitAreaChange()
            } else {
                // Set before getAreaText below, so that it takes the branch that joins the names.
                changeUserModel.show?.show_type_address = 2
                val extras = data?.extras
                val countryId = extras?.getString("country_code", "")!!
                val countryName = extras?.getString("country_name", "")!!
                val provinceName = extras?.getString("province_name", "")!!
                val cityName = extras?.getString("city_name", "")!!
                changeUserModel.country = countryName
                changeUserModel.province = provinceName
                changeUserModel.city = cityName
                // The model field ios_country_code is sent to the server under the key
                // "iso_country_code".
                changeUserModel.ios_country_code = countryId
                tv_area_content.text = getAreaText(
                    changeUserModel.country,
                    changeUserModel.province,
                    changeUserModel.city
                )
                submitAreaChange()
            }
        } else if (requestCode == avatarRequestCode && resultCode == RESULT_OK) {
            imageUploadUuid = data?.getStringExtra("key_image_upload_uuid")
            val urlHead = data?.getParcelableExtra<Uri>("key_image_url")
            // Only the path of the returned Uri is kept; the server receives imageUploadUuid
            // instead.
            changeUserModel.avatar = urlHead?.path!!
            loadAvatarUri(imageView4, urlHead)
        } else if(requestCode == 1201 && resultCode == RESULT_OK) {
            // A missing extra defaults to 1, which means the birthday is hidden.
            data?.getIntExtra("model_show_birthday", 1)?.let {
                changeUserModel.show?.show_type_birthday = it
            }
            // The birthday is applied only when key_birthday is present. In hidden mode the stored
            // birthday is cleared, so submitData sends only the mode change.
            data?.getStringExtra("key_birthday")?.let {
                if (changeUserModel.show?.show_type_birthday == 1) {
                    tv_birthday_content.text = UIUtils.getString(R.string.meteor_not_show)
                    changeUserModel.birthday = ""
                } else {
                    changeUserModel.birthday = it
                    tv_birthday_content.text = it
                }
            }
        }
    }

    /**
     * Mode 0 gives the select prompt and mode 1 the not-shown text. Any other mode, or a null
     * show, returns the raw birthday, which may be null or empty; initData passes the result
     * through selectIfEmpty so that case also shows the prompt.
     */
    fun getBirthdayText(changeUserModel: UserLiteModel): String? {
        val birthdayText = when (changeUserModel.show?.show_type_birthday) {
            0 -> {
                UIUtils.getString(R.string.meteor_select)
            }
            1 -> {
                UIUtils.getString(R.string.meteor_not_show)
            }
            else -> {
                changeUserModel.birthday
            }
        }
        return birthdayText
    }

    /**
     * The mode is read from changeUserModel, not from the arguments. For example, with mode 2,
     * country "A", province null and city "C", the result is "A⋅C". With all three parts empty,
     * the select prompt is returned instead.
     */
    private fun getAreaText(country: String?, province: String?, city: String?): String {
        return when(changeUserModel.show?.show_type_address) {
            0 -> {
                UIUtils.getString(R.string.meteor_select)
            }
            1 -> {
                UIUtils.getString(R.string.meteor_not_show)
            }
            else -> {
                val area = joinArea(mutableListOf<String?>(country,province,city))
                if (area.isEmpty()) {
                    UIUtils.getString(R.string.meteor_select)
                } else {
                    area
                }
            }
        }
    }

    /**
     * Appends every non-empty part followed by the separator, then cuts off the last character.
     * For example, ["A", "", "C"] builds "A⋅C⋅" and returns "A⋅C". When every part is null or
     * empty, it returns "".
     */
    private fun joinArea(areaList:MutableList<String?>):String {
        val areas = StringBuilder()
        for (area in areaList) {
            if (!area.isNullOrEmpty()) {
                areas.append(area + vox_effectType)
            }
        }
        return if (areas.isEmpty()) {
            ""
        } else {
            areas.substring(0,areas.length - 1)
        }
    }

    /**
     * Uses the same prompt string that onActivityResult restores, so submitData can recognise that
     * prompt and skip it.
     */
    fun getSignText(sign:String?):String? {
        return if (sign.isNullOrEmpty()) {
            getString(R.string.account_setting_add_introduction)
        } else {
            sign
        }
    }

    /**
     * A member extension, so it can be called only inside this activity.
     */
    fun String?.selectIfEmpty(): String? {
        return if (this.isNullOrEmpty()) {
            UIUtils.getString(R.string.meteor_select)
        } else {
            this
        }
    }

    /**
     * A show_type_gender of 1 wins over the gender value. Otherwise gender 1 maps to man, 2 to
     * woman, 0 to the select prompt, and any other code to the not-shown text. parseGender and
     * parseShowType read this text back.
     */
    private fun getGenderText(model:UserLiteModel):String {
        return if (model.show?.show_type_gender == 1) {
            UIUtils.getString(R.string.meteor_not_show)
        } else {
            when(model.gender) {
                1 -> UIUtils.getString(R.string.meteor_sex_man)
                2 -> UIUtils.getString(R.string.meteor_sex_woman)
                0 -> UIUtils.getString(R.string.meteor_select)
                else -> UIUtils.getString(R.string.meteor_not_show)
            }
        }
    }

    private fun initLister() {
        tv_target_info.setOnClickListener {
            val intent = Intent(this, UserTargetChangeActivity::class.java)
            // The current avatar is passed in, and the result comes back under avatarRequestCode.
            intent.putExtra("key_image_url", changeUserModel.avatar)
            startActivityForResult(intent, avatarRequestCode)
        }

        name_tv5.setOnClickListener(BirthdayClickListener)
        name_tv7.setOnClickListener {
            pvCustomOptions.show()
        }
        name_tv2.setOnClickListener {
            val intro = tv_add_introduction.text.toString().trim()
            // The result comes back under UserIntroActivity.USER_INTRO_REQUEST_CODE and updates
            // tv_add_introduction.
            UserIntroActivity.startActivity(this, intro, true)

        }
        name_tv3.setOnClickListener {
            // onActivityResult reads region results under request code 1002.
            RegionsActivity.start(this, RegionsCountryFragment::class.java.name)
        }
        name_tv.setOnClickListener {
            et_user_nike_name.requestFocus()
            // Places the caret at the length of the trimmed text.
            et_user_nike_name.setSelection(et_user_nike_name.text.trim().length)
            keyboardHelper.showKeyboard(et_user_nike_name)
        }
    }

    /**
     * Sends only the location fields and address mode that differ from originUser. On ec 0 it
     * calls uploadUserInfo on the IAccount service; any other ec is ignored and the user sees
     * nothing.
     */
    private fun submitAreaChange() {
        getScope().launch {
            val params = mutableMapOf<String,String?>()
            if (originUser.country != changeUserModel.country) {
                params["country"] = changeUserModel.country.toString()
            }
            if (originUser.province != changeUserModel.province) {
                params["province"] = changeUserModel.province.toString()
            }
            if (originUser.city != changeUserModel.city) {
                params["city"] = changeUserModel.city.toString()
            }
            if (originUser.ios_country_code != changeUserModel.ios_country_code) {
                params["iso_country_code"] = changeUserModel.ios_country_code.toString()
            }
            if (originUser.show?.show_type_address != changeUserModel.show?.show_type_address) {
                changeUserModel.show?.show_type_address?.let {
                    params.put("show_type_address", it.toString())
                }
            }
            val model = Http.createService(AccountApi::class.java)
                .updateUser(params)
            if (model.ec == 0) {
                loadServer(this, IAccount::class.java).uploadUserInfo()
            }
        }
    }

    /**
     * Reads gender and visibility back from the picker's label before building the request. For
     * example, a label equal to the not-shown string gives show type 1 and gender 0, so only
     * show_type_gender can be sent.
     */
    private fun submitSex() {
        getScope().launch {
            val params = mutableMapOf<String, String?>()
            changeUserModel.gender = parseGender(tv_sex_content.text.toString())
            changeUserModel.show?.let {
                // The show type is updated only when the model has a show object.
                changeUserModel.show?.show_type_gender = parseShowType(tv_sex_content.text.toString())
            }
            if (originUser.show?.show_type_gender != changeUserModel.show?.show_type_gender) {
                //保存显示模式的地方
                changeUserModel.show?.show_type_gender?.let {
                    params.put("show_type_gender", it.toString())
                }
            }
            // Gender is sent only when it is visible (mode 2) and differs from the original.
            if (changeUserModel.show?.show_type_gender == 2 && originUser.gender != changeUserModel.gender) {
                params.put("gender", changeUserModel.gender.toString())
            }
            val model = Http.createService(AccountApi::class.java)
                .updateUser(params)
            if (model.ec == 0) {
                loadServer(this, IAccount::class.java).uploadUserInfo()
            }
        }
    }

    /**
     * Any text other than the man or woman string maps to 0, including the not-shown text and the
     * select prompt.
     */
    private fun parseGender(string: String): Int {
        return when(string) {
            UIUtils.getString(R.string.meteor_sex_man) -> 1
            UIUtils.getString(R.string.meteor_sex_woman) -> 2
            else -> 0
        }
    }

    /**
     * Any text other than the not-shown string counts as visible (2), including the select prompt.
     */
    private fun parseShowType(string:String):Int {
        return if (string == UIUtils.getString(R.string.meteor_not_show)) {
            1
        } else {
            2
        }
    }

    /**
     * 初始化pickerView
     */
    private fun initPickerView() {
        // submitSex reads the chosen label back through parseGender and parseShowType, which
        // compare it with string resources.
        cardItem = mutableListOf()
        cardItem.add("男")
        cardItem.add("女")
        cardItem.add("不展示")
        pvCustomOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, _, _, _ ->
                val result = cardItem[options1]
                tv_sex_content.text = result//显示值
                submitSex()
            })
            .setLayoutRes(R.layout.pickerview_one_raw_options,
                CustomListener { clickView ->
                    val finish = clickView.findViewById<TextView>(R.id.tv_finish)
                    val cancel = clickView.findViewById<TextView>(R.id.tv_cancel)
                    finish.setOnClickListener {
                        // returnData fires the OnOptionsSelectListener with the current selection,
                        // which updates the text and calls submitSex. Cancel only dismisses the
                        // picker.
                        pvCustomOptions.returnData()
                        pvCustomOptions.dismiss()
                    }
                    cancel.setOnClickListener { pvCustomOptions.dismiss() }
                })
            .isDialog(true)
            .setSelectOptions(1)
            .build<String>()
        //底部弹出
        val mDialog = pvCustomOptions.dialog
        // A dialog exists only in dialog mode. Its container is stretched to full width and
        // anchored to the bottom.
        if (mDialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            params.leftMargin = 0
            params.rightMargin = 0
            pvCustomOptions.dialogContainerLayout
                .setLayoutParams(params)
            val dialogWindow = mDialog.window
            dialogWindow?.apply {
                setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
                setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                setDimAmount(0.3f)
            }
        }
        // Supplies the items after build; only one column is given.
        pvCustomOptions.setPicker(cardItem)//只显示一级数据
    }

    private fun loadAvatarUri(imageView: ImageView, uri: Uri?) {
        // Rounds the corners by dp_20, then loads the image with Glide, showing the default avatar
        // while loading or when the Uri is null.
        setRoundedCorners(imageView, UIUtils.getDimensionPixelSize(R.dimen.dp_20))
        Glide.with(this)
            .load(uri)
            .centerCrop()
            .placeholder(R.mipmap.meteor_avatar_default)
            .into(imageView4)
    }

    private fun loadAvatarUrl(imageView: ImageView, avatar:String?) {
        // Same as loadAvatarUri, but loads from a URL string, which is the form stored on the
        // server-side user.
        setRoundedCorners(imageView, UIUtils.getDimensionPixelSize(R.dimen.dp_20))
        Glide.with(this)
            .load(avatar)
            .centerCrop()
            .placeholder(R.mipmap.meteor_avatar_default)
            .into(imageView4)
    }

    private fun initData() {
        // LiveData delivers updates only once the activity is started. Each update replaces
        // originUser, so later diffs compare against the latest copy, while changeUserModel keeps
        // the user's edits.
        loadServer(this, IAccount::class.java).fetchCurUser().observe(this, object : Observer<UserLiteModel> {
            override fun onChanged(model: UserLiteModel) {
                logObject("initData-----------${Http.gson?.toJson(model)}")
                originUser = model
            }
        })


        // Reads the cached user synchronously. If there is none, the screen closes and the rest of
        // this method is skipped.
        originUser = loadServer(this, IAccount::class.java).fetchCurUser().value ?: run {
            finish()
            return
        }
        changeUserModel = originUser.copy()
        // show is copied separately so that writes to changeUserModel.show leave originUser.show
        // as it was; every diff relies on that.
        changeUserModel.show = originUser.show?.copy()
        loadAvatarUrl(imageView4, changeUserModel.avatar)
        tv_user_id.text = changeUserModel.uid.toString()
        et_user_nike_name.setText(changeUserModel.name)
        tv_sex_content.text = getGenderText(changeUserModel)
        tv_birthday_content.text = getBirthdayText(changeUserModel).selectIfEmpty()
        tv_area_content.text = getAreaText(
            changeUserModel.country,
            changeUserModel.province,
            changeUserModel.city
        )
        tv_add_introduction.text = getSignText(changeUserModel.sign)
    }

    override fun getToolbarConfig(): BaseToolbar {
        // Hides the default back button and inflates a custom bar. Cancel closes without saving,
        // and commit runs submitData; both hide the keyboard first.
        return CustomToolbar {
            val rightBtn: ImageView = it.findViewById(R.id.toolbar_back_btn)
            rightBtn.visibility = View.GONE
            val customView = LayoutInflater.from(this@UserEditActivity)
                .inflate(R.layout.account_setting_toolbar, it, true)
            customView.findViewById<TextView>(R.id.tv_setting_cancel)
                .setOnClickListener {
                    keyboardHelper.hideKeyboard(et_user_nike_name)
                    finish()
                }
            customView.findViewById<TextView>(R.id.tv_commit_data)
                .setOnClickListener {
                    keyboardHelper.hideKeyboard(et_user_nike_name)
                    submitData()
                }
        }
    }

    private fun submitData() {
        // Must run first, so that the diffs below see the current view text.
        applyViewsToModel()
        val params = mutableMapOf<String, String?>()
        // A newly uploaded avatar is always sent, without comparing it to the original.
        imageUploadUuid?.let {
            params["avatar"] = it
        }

        if (originUser.name != changeUserModel.name) {
            params["nickname"] = changeUserModel.name
        }
        val sign = changeUserModel.sign
        // The sign is skipped when it equals the prompt. For example, a user with no intro sees
        // the prompt, applyViewsToModel copies the prompt into sign, and this check keeps it from
        // being sent.
        if (sign != null && originUser.sign != sign && sign != UIUtils.getString(R.string.account_setting_add_introduction)) {
            params["sign"] = sign
        }
        if (originUser.country != changeUserModel.country) {
            params["country"] = changeUserModel.country
        }

        if (originUser.province != changeUserModel.province) {
            params["province"] = changeUserModel.province
        }

        if (originUser.city != changeUserModel.city) {
            params["city"] = changeUserModel.city
        }

        if (originUser.ios_country_code != changeUserModel.ios_country_code) {
            params["iso_country_code"] = changeUserModel.ios_country_code
        }

        if (originUser.show?.show_type_birthday != changeUserModel.show?.show_type_birthday) {
            changeUserModel.show?.show_type_birthday?.let {
                params.put("show_type_birthday", it.toString())
            }
        }

        // The birthday is sent only when it is not hidden, has changed and is not empty. Hiding it
        // sends only show_type_birthday.
        if (changeUserModel.show?.show_type_birthday != 1 &&
            originUser.birthday != changeUserModel.birthday && !changeUserModel.birthday.isNullOrEmpty()) {
            params["birthday"] = changeUserModel.birthday
        }

        if (originUser.show?.show_type_address != changeUserModel.show?.show_type_address) {
            changeUserModel.show?.show_type_address?.let {
                params.put("show_type_address", it.toString())
            }
        }

        if (originUser.show?.show_type_gender != changeUserModel.show?.show_type_gender) {
            changeUserModel.show?.show_type_gender?.let {
                //保存显示模式的地方
                params.put("show_type_gender", it.toString())
            }
        }
        // Same rule as in submitSex: gender goes out only when it is visible and has changed.
        if (changeUserModel.show?.show_type_gender == 2 && originUser.gender != changeUserModel.gender) {
            params["gender"] = changeUserModel.gender.toString()
        }
        // With nothing changed, the screen closes without a request.
        if (params.isEmpty()) {
            finish()
            return
        }
        //提交用户修改资料
        getScope().launch {
            val model = Http.createService(AccountApi::class.java)
                .updateUser(params)
            // Only on ec 0 does it refresh the account, show a toast and close. Otherwise the
            // screen stays open with the edits intact.
            if (model.ec == 0) {
                loadServer(this, IAccount::class.java).uploadUserInfo()
                ToastUtils.showToastCatching("修改用户资料成功")
                finish()
            }
        }
    }

    /**
     * Copies view text into changeUserModel. The nickname is trimmed, and the select or not-shown
     * prompt becomes an empty birthday. Gender is read the same way as in submitSex.
     */
    private fun applyViewsToModel() {
        val nameContent = et_user_nike_name.text.toString()
        changeUserModel.name = nameContent.trim()
        val birthdayContent = if (tv_birthday_content.text.toString() == UIUtils.getString(R.string.meteor_select) ||
            tv_birthday_content.text.toString() == UIUtils.getString(R.string.meteor_not_show)) {
            ""
        } else {
            tv_birthday_content.text.toString()
        }
        changeUserModel.birthday = birthdayContent
        val introContent = tv_add_introduction.text.toString()
        changeUserModel.sign = introContent
        changeUserModel.gender = parseGender(tv_sex_content.text.toString())
        changeUserModel.show?.let {
            changeUserModel.show?.show_type_gender = parseShowType(tv_sex_content.text.toString())
        }
    }

    companion object {
        fun start(activity: Activity, editUserName: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean("is_edit_name", editUserName)
            // The caller receives the result under request code 1011. onCreate reads is_edit_name
            // from the bundle.
            Navigator.startActivityForResultWithBundle(activity, UserEditActivity::class.java, bundle, 1011)
        }
    }
}
