/*
 * Lets the signed-in user edit their profile: avatar, nickname, gender, birthday, region and
 * introduction. onCreate copies the current user into changeUserModel and fills the views, then
 * wires taps to two pickers and to child screens whose results return through onActivityResult.
 * Picker callbacks and result handlers write either to the views or to changeUserModel. On commit,
 * readEditedFields pulls the view text into changeUserModel, and submitData compares it with
 * originUser to build a map holding only changed fields. The map goes to AccountApi.updateUser,
 * and the screen closes on success or when nothing changed.
 */
package com.zenmerex.account

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zenmerex.base.BaseToolbarActivity
import com.zenmerex.network.ApiClient
import com.zenmerex.regions.view.activity.RegionsActivity
import com.zenmerex.regions.view.fragment.RegionsCountryFragment
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.account.UserLiteModel
import com.zenmerex.router.loadServer
import com.zenmerex.toolbar.ToolbarAction
import com.zenmerex.toolbar.ToolbarActionBase
import com.zenmerex.utils.DateUtils
import com.zenmerex.utils.StatusBarUtils
import com.zenmerex.utils.UIUtils
import e.b.a.d.e_2
import e.b.a.d.g_2
import e.b.a.f.b
import e.b.a.f.c_2
import kotlinx.coroutines.launch
import unnamed.roundAllCorner
import java.util.Calendar

class UserEditActivity : BaseToolbarActivity() {
    /**
     * Request code for the avatar screen; onActivityResult also routes 1001 to the introduction
     * handler and 1002 to the region handler.
     */
    private val requestCodeAvatar = 1198
    /**
     * joinArea drops exactly one trailing character, so this separator must stay a single
     * character.
     */
    private val separator = "⋅"
    /**
     * Snapshot of the user as loaded; submitData compares against it and it is never edited.
     */
    private lateinit var originUser: UserLiteModel
    /**
     * Working copy that edits go into; it must be assigned by loadUserInfo before any result
     * handler or the avatar picker runs.
     */
    private lateinit var changeUserModel: UserLiteModel
    lateinit var pvCustomTime: c_2
    lateinit var cardItem: MutableList<String>
    lateinit var pvCustomOptions: b<String>

    /**
     * Set only by the avatar result; when present it is sent as the avatar parameter instead of
     * the local image path.
     */
    private var imageUploadUuid: String? = null
    /**
     * Set only from the date picker callback, so a birthday is sent whenever one was picked, even
     * if it matches the stored value.
     */
    private var birthday: String? = null
    private var hometown: String? = null

    fun getLayoutId(): Int = R.layout.activity_user_edit

    /**
     * Reverses genderText: "男" gives 1, "女" gives 2, and anything else gives 0, including the
     * picker's "不展示" option and the placeholder "选择".
     */
    fun genderToInt(gender: String?): Int {
        return when (gender) {
            "男" -> 1
            "女" -> 2
            else -> 0
        }
    }

    fun genderText(gender: Int): String {
        return when (gender) {
            1 -> "男"
            2 -> "女"
            else -> "选择"
        }
    }

    /**
     * A null or empty sign shows the placeholder string, and readEditedFields treats that exact
     * text as "not edited".
     */
    fun defaultSign(sign: String?): String {
        return sign?.takeIf { it.isNotEmpty() } ?: getString(R.string.account_setting_add_introduction)
    }

    /**
     * For example, country "中国", province null and city "北京" shows "中国⋅北京"; if all three are blank
     * it shows "选择".
     */
    fun areaText(model: UserLiteModel): String {
        val area = joinArea(listOf(model.country, model.province, model.city))
        return area.ifEmpty { "选择" }
    }

    fun birthdayText(birthday: String?): String {
        return birthday?.takeIf { it.isNotEmpty() } ?: "选择"
    }

    /**
     * Expects data with extras; the `!!` asserts that each value is non-null. Region changes go
     * straight into changeUserModel rather than through readEditedFields. The district value is
     * read but not used.
     */
    fun handleAreaResult(data: Intent?) {
        val extras = data?.extras
        val extraCountry = extras?.getString("country_code", "")!!
        val countryName = extras?.getString("country_name", "")!!
        val province = extras?.getString("province_name", "")!!
        val city = extras?.getString("city_name", "")!!
        val district = extras?.getString("district_name", "")!!
        changeUserModel.country = countryName
        changeUserModel.province = province
        changeUserModel.city = city
        changeUserModel.ios_country_code = extraCountry
        val text = joinArea(listOf(countryName, province, city))
        findViewById<TextView>(R.id.tv_area_content).text = text.ifEmpty { "选择" }
    }

    /**
     * The local path is kept on the model so startAvatarPicker can pass it back in if the user
     * opens the picker again.
     */
    fun handleAvatarResult(data: Intent?) {
        imageUploadUuid = data?.getStringExtra("key_image_upload_uuid")
        val imageUri = data?.getParcelableExtra<Uri>("key_image_url")
        changeUserModel.avatar = imageUri?.path!!
        loadPickedImage(findViewById<ImageView>(R.id.imageView4), imageUri)
    }

    /**
     * Updates only the text view; readEditedFields later copies that text into the sign.
     */
    fun handleIntroResult(data: Intent?) {
        val introString = data?.getStringExtra("user_intro_str")
        findViewById<TextView>(R.id.tv_add_introduction).text = introString
    }

    /**
     * The listeners read pvCustomTime and pvCustomOptions only when tapped. Binding them before
     * initTimePicker and initOptionsPicker in onCreate works because taps cannot arrive before
     * onCreate returns.
     */
    fun bindClickListeners() {
        findViewById<ImageView>(R.id.imageView4)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startAvatarPicker()
                }
            })

        findViewById<TextView>(R.id.name_tv5)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    pvCustomTime.w()
                }
            })

        findViewById<TextView>(R.id.name_tv7)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    pvCustomOptions.w()
                }
            })

        findViewById<TextView>(R.id.name_tv2)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    UserIntroActivity.start(this@UserEditActivity, "")
                }
            })

        findViewById<TextView>(R.id.name_tv3)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    RegionsActivity.start(this@UserEditActivity, RegionsCountryFragment::class.java.name)
                }
            })
    }

    /**
     * Passes the current avatar so the child screen can show it; the result comes back under
     * requestCodeAvatar.
     */
    private fun startAvatarPicker() {
        val intent = Intent(this, UserTargetChangeActivity::class.java)
        intent.putExtra("key_image_url", changeUserModel.avatar)
        startActivityForResult(intent, requestCodeAvatar)
    }

    fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Kotlin indexed assignment calls Calendar.set(year, month, day) with a 0-based month, so
        // this is 1980-01-01.
        startDate[1980, 0] = 1
        val endDate = Calendar.getInstance()
        endDate[2027, 2] = 28

        // The selectable range ends at today
        pvCustomTime = e.b.a.b.b(
            this,
            g_2 { date, view ->
                val birthday = DateUtils.formatDate(date)
                // The formatted date updates both the label and the birthday field; submitData
                // sends the field.
                findViewById<TextView>(R.id.tv_birthday_content).text = birthday
                setBirthday(birthday)
            })
            .d(selectedDate)
            .i(startDate, selectedDate)
            .g(R.layout.pickerview_ymd_time,
                e.b.a.d.a { v ->
                    val tvFinish = v.findViewById<View>(R.id.tv_finish) as TextView
                    val ivCancel = v.findViewById<View>(R.id.iv_cancel) as ImageView
                    // This lambda runs inside the layout callback, so it reads pvCustomTime when
                    // clicked, after the assignment above has finished.
                    tvFinish.setOnClickListener(View.OnClickListener { v ->
                        pvCustomTime.C()
                        pvCustomTime.f()
                    })
                    ivCancel.setOnClickListener(View.OnClickListener { v -> pvCustomTime.f() })
                })
            .c(18)
            .k(booleanArrayOf(true, true, true, false, false, false))
            .f("年", "月", "日", "时", "分", "秒")
            .h(1.2f)
            .j(0, 0, 0, 40, 0, -40)
            .b(false)
            .e(ContextCompat.getColor(this, R.color.color_dddddd))
            .a()
    }

    fun loadUserInfo() {
        // Requires the account service to already hold a current user; `!!` asserts it.
        originUser = (loadServer(IAccount::class.java).fetchCurUser().value!!)
        // Copying keeps originUser unchanged so that submitData can detect which fields differ.
        changeUserModel = originUser.copy()

        loadAvatar(findViewById<ImageView>(R.id.imageView4), changeUserModel.avatar)

        findViewById<TextView>(R.id.tv_user_id).text = changeUserModel.uid.toString()
        findViewById<EditText>(R.id.et_user_nike_name).setText(changeUserModel.name)
        // Places the cursor at the end of the name, but no further than index 8; a 10-character
        // name puts it at 8, and a 5-character name at 5.
        findViewById<EditText>(R.id.et_user_nike_name).setSelection(if (changeUserModel.name.length > 8) 8 else changeUserModel.name.length);
        findViewById<TextView>(R.id.tv_sex_content).text = genderText(changeUserModel.gender)
        findViewById<TextView>(R.id.tv_birthday_content).text = birthdayText(changeUserModel.birthday)
        findViewById<TextView>(R.id.tv_area_content).text = areaText(changeUserModel)
        findViewById<TextView>(R.id.tv_add_introduction).text = defaultSign(changeUserModel.sign)
    }

    /**
     * The list order fixes the mapping from index to label: index 0 is "男", 1 is "女", 2 is "不展示".
     */
    fun initOptionsPicker() {
        cardItem = ArrayList<String>()
        cardItem.add("男")
        cardItem.add("女")
        cardItem.add("不展示")
        // The selection callback writes only the label; readEditedFields later maps it through
        // genderToInt, so choosing index 1 ends up as gender 2.
        pvCustomOptions = e.b.a.b.a(
            this,
            e_2 { options1, options2, options3, view ->
                val sex = cardItem[options1]
                findViewById<TextView>(R.id.tv_sex_content).text = sex
            })
            .b(
                R.layout.pickerview_one_raw_options,
                e.b.a.d.a { v ->
                    val tvFinish = v.findViewById<TextView>(R.id.tv_finish)
                    val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
                    tvFinish.setOnClickListener(View.OnClickListener { v ->
                        pvCustomOptions.A()
                        pvCustomOptions.f()
                    })
                    tvCancel.setOnClickListener(View.OnClickListener { v -> pvCustomOptions.f() })
                })
            .c(true)
            .d(1)
            .a()


        // When a dialog is returned, the view from k() is set to full width with no side margins
        // and anchored at the bottom.
        val mDialogOne: Dialog? = pvCustomOptions.j()
        mDialogOne?.let {
            val mDialogWindow = it.getWindow()
            val mOneLayoutParams: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            mOneLayoutParams.leftMargin = 0
            mOneLayoutParams.rightMargin = 0
            pvCustomOptions.k()
                .setLayoutParams(mOneLayoutParams)
            mDialogWindow?.apply {
                setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式

                setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                setDimAmount(0.3f)
            }
        }
        pvCustomOptions.B(cardItem) // 添加数据源
    }

    /**
     * Rounds the passed view's corners with dp_40, but the image chain always targets the
     * R.id.imageView4 view, not the imageView parameter.
     */
    fun loadPickedImage(imageView: ImageView, imageUri: Uri?) {
        imageView.roundAllCorner(resources.getDimension(R.dimen.dp_40))
        e.c.a.c_2.w(this)
            .j(imageUri)
            .w0(findViewById<ImageView>(R.id.imageView4))
    }

    /**
     * Uses dp_20 for the corners, unlike loadPickedImage, and falls back to
     * R.mipmap.meteor_avatar_default.
     */
    fun loadAvatar(imageView: ImageView, avatar: String?) {
        imageView.roundAllCorner(UIUtils.getDimension(R.dimen.dp_20))
        e.c.a.c_2.w(this)
            .l(avatar)
            .T(R.mipmap.meteor_avatar_default)
            .w0(findViewById<ImageView>(R.id.imageView4))
    }

    /**
     * Skips null or empty parts and appends the separator after each remaining part.
     */
    fun joinArea(elements: List<String?>): String {
        val result = StringBuilder()
        for (element in elements) {
            if (!element.isNullOrEmpty()) {
                result.append("$element$separator")
            }
        }

        return if (result.isEmpty()) {
            ""
        } else {
            // Removes the one trailing separator, so ["a", "", "b"] gives "a⋅b".
            result.substring(0, result.length - 1)
        }
    }

    fun setBirthday(birthday: String) {
        this.birthday = birthday
    }

    /**
     * Must run before submitData compares fields, because the nickname, birthday, sign and gender
     * changes live only in the views until now.
     */
    fun readEditedFields() {
        val nickname = findViewById<EditText>(R.id.et_user_nike_name)
            .text
            .trim()
            .toString()

        changeUserModel.apply {
            this.name = nickname
            this.birthday =
                findViewById<TextView>(R.id.tv_birthday_content).text.toString()
            // If the view still shows the placeholder, the previous sign is kept, so an empty or
            // null sign stays unchanged instead of becoming the placeholder text.
            this.sign = findViewById<TextView>(R.id.tv_add_introduction).text.toString()
                .takeIf { it != getString(R.string.account_setting_add_introduction) } ?: this.sign
            // The sex label is converted back to a number, so "不展示" and "选择" both become 0.
            this.gender =
                genderToInt(findViewById<TextView>(R.id.tv_sex_content).text.toString())
        }
    }

    private fun submitData() {
        readEditedFields()
        val queryParams: MutableMap<String, String> = mutableMapOf()

        // Avatar, birthday and hometown come from fields rather than from comparison with
        // originUser, so they are sent whenever the fields are set.
        imageUploadUuid?.let { queryParams["avatar"] = it }


        // Name, sign, gender and region fields are sent only when they differ from the loaded
        // user.
        if (originUser.name != changeUserModel.name) {
            changeUserModel.name?.let { queryParams["nickname"] = it }
        }

        // The sign can only be null here if it was null in both models, so this branch never sees
        // null.
        if (originUser.sign != changeUserModel.sign) {
            queryParams["sign"] = changeUserModel.sign!!
        }

        birthday?.let { queryParams["birthday"] = it }

        if (originUser.gender != changeUserModel.gender) {
            changeUserModel.gender?.let { queryParams["gender"] = it.toString() }
        }

        hometown?.let { queryParams["hometown"] = it }

        if (originUser.country != changeUserModel.country) {
            changeUserModel.country?.let { queryParams["country"] = it.toString() }
        }

        if (originUser.province != changeUserModel.province) {
            changeUserModel.province?.let { queryParams["province"] = it.toString() }
        }

        if (originUser.city != changeUserModel.city) {
            changeUserModel.city?.let { queryParams["city"] = it.toString() }
        }

        if (originUser.ios_country_code != changeUserModel.ios_country_code) {
            changeUserModel.ios_country_code?.let { queryParams["iso_country_code"] = it.toString() }
        }

        // With no changes the screen closes without a network call.
        if (queryParams.isEmpty()) {
            finish()
            return
        }


        activityScope().launch {
            val accountApi = ApiClient.create(AccountApi::class.java)
            val response = accountApi.updateUser(queryParams)
            // Only ec == 0 refreshes the stored user, shows the toast and closes the screen; any
            // other code leaves the screen open with no message.
            if (response.ec == 0) {
                loadServer(IAccount::class.java).uploadUserInfo()
                Toast.makeText(this@UserEditActivity, "修改用户资料成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Hides the default back button and inflates a toolbar with Cancel, which closes without
     * saving, and Commit, which calls submitData.
     */
    override fun getToolbarConfig(): ToolbarActionBase {
        return ToolbarAction { container ->
            container.findViewById<ImageView>(R.id.toolbar_back_btn).visibility = View.GONE
            LayoutInflater.from(this).inflate(R.layout.account_setting_toolbar, container, true).run {
                findViewById<TextView>(R.id.tv_setting_cancel)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            finish()
                        }
                    })

                findViewById<TextView>(R.id.tv_commit_data)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            submitData()
                        }
                    })
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that are not RESULT_OK, or that carry other request codes, are ignored.
        when {
            requestCode == 1001 && resultCode == Activity.RESULT_OK -> handleIntroResult(data)
            requestCode == 1002 && resultCode == Activity.RESULT_OK -> handleAreaResult(data)
            requestCode == requestCodeAvatar && resultCode == Activity.RESULT_OK -> handleAvatarResult(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setColor(this, Color.WHITE)
        // The layout must be set before loadUserInfo looks up views, and loadUserInfo must create
        // changeUserModel before any handler writes to it.
        setContentView(getLayoutId())
        loadUserInfo()
        bindClickListeners()
        initTimePicker()
        initOptionsPicker()
    }
}
