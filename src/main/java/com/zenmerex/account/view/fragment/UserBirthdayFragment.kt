/*
 * Lets the signed-in user choose a birthday and how it is shown, then saves both to the account
 * server and hands them back to the activity that opened the screen. loadData reads the current
 * user's birthday string and show mode into the birthYear/birthMonth/birthDay and showType fields.
 * It then seeds a year-month-day wheel picker embedded in fl_time from them and marks the matching
 * option icon. On save, the picker first reports its selection into birthday, then the map is
 * posted through AccountApi.updateUser; on ec 0 the cached user is refreshed and the screen
 * finishes with a RESULT_OK intent.
 */
package com.zenmerex.account.view.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.util.DateUtils2
import app.util.TextStyles
import app.util.getColor as color
import app.util.getDimensionPixelSize as dpToPx
import app.util.getDrawable
import unnamed.setIconDrawable
import app.network.Http
import app.list.BaseResultViewModel as PageDataProvider
import app.navigation2.Navigator
import app.navigation.viewModelScope
import com.zenmerex.account.R
import com.zenmerex.account.model.AccountApi
import com.zenmerex.base.BaseFragment
import com.zenmerex.base.CommonShowFmActivity
import com.zenmerex.router.account.IAccount
import com.zenmerex.router.global.IActivityOwner
import com.zenmerex.router.loadServer
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar
import kotlinx.coroutines.launch

class UserBirthdayFragment : BaseFragment<PageDataProvider<*>>() {

    companion object {
        /**
         * Opens this fragment inside CommonShowFmActivity from whichever activity IActivityOwner
         * reports as visible, with request code 1201; if no activity is visible nothing starts.
         * The opener gets key_birthday and model_show_birthday back from returnResult.
         */
        fun launch() {
            loadServer(this, IActivityOwner::class.java).curVisibleActivity()?.get()?.let {
                val intent = Intent(it, CommonShowFmActivity::class.java)
                intent.putExtra("fragment_name", UserBirthdayFragment::class.java.name)
                intent.putExtra("extra_not_title", true)
                Navigator.startActivityForResult(it, intent, 1201)
            }
        }
    }

    var timePicker: TimePickerView? = null
    var birthday: String? = null
    private var showType:Int = 1
    /**
     * Default picker date when the user has no parsable birthday; birthMonth is zero-based like
     * Calendar.MONTH, so 0 is January.
     */
    private var birthYear: Int = 2000
    private var birthDay: Int = 1
    private var birthMonth: Int = 0
    /**
     * Accepts digit-only segments with at least one non-zero digit, so "", "0", "00" and anything
     * with letters are rejected and leave the matching default in place.
     */
    private val birthdayRegex = Regex("^[0-9]*[1-9][0-9]*$")

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_birthdat_layout
    }

    override fun initView(view: View) {
        //do nothing
    }

    /**
     * Order matters: the birth fields and showType must be loaded before initTimePicker reads them
     * for the starting date and before updateShowTypeViews picks the selected icon.
     */
    override fun loadData() {
        initToolbar()
        bindClickListeners()
        loadBirthdayFromUser()
        initTimePicker()
        updateShowTypeViews()
    }

    private fun loadBirthdayFromUser() {
        loadServer(this, IAccount::class.java).fetchCurUser().value?.let {
            val userBirthday = it.birthday
            // Expects year-month-day with a one-based month. For "1995-03-07" the segments give
            // birthYear 1995, birthMonth 3 and then 2 after the decrement, and birthDay 7; a
            // fourth segment is ignored.
            if (userBirthday != null && userBirthday.contains("-")) {
                var index = 0
                userBirthday.split("-").forEach { seg ->
                    if(seg.matches(birthdayRegex)){
                        when (index) {
                            0 -> {
                                birthYear = seg.toInt()
                            }
                            1 -> {
                                birthMonth = seg.toInt()
                                if (birthMonth > 0) {
                                    birthMonth--
                                }
                            }
                            2 -> {
                                birthDay = seg.toInt()
                            }
                        }
                    }
                    // index advances even for rejected segments, so later parts keep their
                    // positions.
                    index++
                }
            }
            it.show?.let {model ->
                showType = if (model.show_type_birthday == 0) {
                    1
                }else {
                    model.show_type_birthday
                }

                // In mode 1 the parsed birthday is discarded and the picker starts on 2000, month
                // index 5, day 1.
                if(showType == 1){
                    birthYear = 2000
                    birthMonth = 5
                    birthDay = 1
                }

            }
        }
    }

    private fun handleSubmitData(){
        // Runs on the view model's scope, and the request map is built only after a 200 ms pause,
        // so birthday is read after that pause.
        viewModel.viewModelScope.launch {
            kotlinx.coroutines.delay(200)
            // birthday is sent only when it is set and the mode is not 1; show_type_birthday is
            // always sent, as a string, so in mode 1 the map holds just that one key.
            mutableMapOf<String, Any>().apply {
                birthday?.let {
                    if(showType != 1){
                        set("birthday", it)
                    }
                }
                set("show_type_birthday", showType.toString())
            }.let {
               val res = Http.instance.createService(AccountApi::class.java).updateUser(it)
                // Only ec 0 refreshes the cached user through uploadUserInfo and closes the
                // screen; any other code leaves the screen open.
                if (res.ec == 0) {
                    loadServer(this, IAccount::class.java).uploadUserInfo()
                    returnResult()
                }
            }
        }
    }

    private fun initToolbar() {
        requireView().findViewById<ImageView>(R.id.toolbar_back_btn).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.toolbar_title_tv).visibility = View.VISIBLE
        // This action TextView acts as the save button; its click handler is set in
        // bindClickListeners.
        requireView().findViewById<TextView>(R.id.tv_h5_custom_action).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.toolbar_title_tv).text = "设置"
        requireView().findViewById<TextView>(R.id.tv_h5_custom_action).text = "保存"
        TextStyles.applyMediumTypeface(requireView().findViewById<TextView>(R.id.toolbar_title_tv))
        TextStyles.applyMediumTypeface(requireView().findViewById<TextView>(R.id.tv_h5_custom_action))

        requireView().findViewById<TextView>(R.id.toolbar_title_tv)
            .setTextColor(R.color.color_333333.color())
        requireView().findViewById<TextView>(R.id.tv_h5_custom_action)
            .setTextColor(R.color.color_333333.color())


        TextStyles.applyTextSize(requireView().findViewById<TextView>(R.id.toolbar_title_tv),
            R.dimen.dp_18.dpToPx().toFloat())
        TextStyles.applyTextSize(requireView().findViewById<TextView>(R.id.tv_h5_custom_action),
            R.dimen.dp_14.dpToPx().toFloat())
    }

    private fun bindClickListeners(){
        requireView().findViewById<ImageView>(R.id.toolbar_back_btn).setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<TextView>(R.id.tv_h5_custom_action).setOnClickListener {
            // returnData makes the picker report its current wheel selection through the builder
            // callback, which stores it in birthday before the submit reads it.
            timePicker?.returnData()
            handleSubmitData()
        }
        // Each option only changes showType and redraws the icons; nothing is saved until the
        // action button is tapped.
        requireView().findViewById<TextView>(R.id.tv_show_age).setOnClickListener {
            showType = 4
            updateShowTypeViews()
        }
        requireView().findViewById<TextView>(R.id.tv_show_constellation).setOnClickListener {
            showType = 2
            updateShowTypeViews()
        }
        requireView().findViewById<TextView>(R.id.tv_not_show).setOnClickListener {
            showType = 1
            updateShowTypeViews()
        }
    }

    private fun updateShowTypeViews(){
        // Exactly one of the three options gets the selected icon; a showType outside 1, 2 and 4
        // leaves the icons as they were.
        when (showType) {
           4 -> {
                requireView().findViewById<TextView>(R.id.tv_not_show)
                    .setIconDrawable(R.mipmap.meteor_not_selected.getDrawable())
                requireView().findViewById<TextView>(R.id.tv_show_constellation)
                    .setIconDrawable(R.mipmap.meteor_not_selected.getDrawable())
                requireView().findViewById<TextView>(R.id.tv_show_age)
                    .setIconDrawable(R.mipmap.meteor_selected_icon.getDrawable())
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.tv_not_show)
                    .setIconDrawable(R.mipmap.meteor_not_selected.getDrawable())
                requireView().findViewById<TextView>(R.id.tv_show_constellation)
                    .setIconDrawable(R.mipmap.meteor_selected_icon.getDrawable())
                requireView().findViewById<TextView>(R.id.tv_show_age)
                    .setIconDrawable(R.mipmap.meteor_not_selected.getDrawable())
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tv_not_show)
                    .setIconDrawable(R.mipmap.meteor_selected_icon.getDrawable())
                requireView().findViewById<TextView>(R.id.tv_show_constellation)
                    .setIconDrawable(R.mipmap.meteor_not_selected.getDrawable())
                requireView().findViewById<TextView>(R.id.tv_show_age)
                    .setIconDrawable(R.mipmap.meteor_not_selected.getDrawable())

            }
        }
    }

    private fun initTimePicker(){
        val startDate = Calendar.getInstance()
        // Calendar.set keeps the current time of day; only year, zero-based month and day come
        // from the loaded fields.
        startDate.set(birthYear, birthMonth, birthDay)
        val nowDate = Calendar.getInstance()
        val year = nowDate.get(Calendar.YEAR)
        val month = nowDate.get(Calendar.MONTH)
        val day = nowDate.get(Calendar.DATE)
        val selectedStartDate = Calendar.getInstance()
        // The selectable range runs from the same month and day 80 years back up to 4 years back,
        // so a birthday less than 4 years ago cannot be picked.
        selectedStartDate.set(year - 80, month, day)

        val selectedEndDate = Calendar.getInstance()
        selectedEndDate.set(year - 4, month, day)

        val timePickerView = TimePickerBuilder(activity
        ) { date, _ ->
            birthday = DateUtils2.formatDate(date)
        }
        timePickerView.setLayoutRes(R.layout.layout_time_wheel) {
            //do nothing
        }
        // Only the year, month and day wheels are shown; the hour, minute and second wheels are
        // hidden.
        timePickerView.setType(booleanArrayOf(true, true, true, false, false, false))
        timePickerView.setLabel("年", "月", "日", "时", "分", "秒")
        timePickerView.setDividerColor(R.color.color_dddddd.color())
        timePickerView.setContentTextSize(20)
        timePickerView.setDate(startDate)
        timePickerView.setRangDate(selectedStartDate, selectedEndDate)
        // The decor view together with show(..., false) embeds the picker in fl_time instead of a
        // dialog, and neither outside taps nor back presses dismiss it.
        timePickerView.setDecorView(requireView().findViewById<FrameLayout>(R.id.fl_time))
        timePickerView.setOutSideCancelable(false)


        timePicker = timePickerView.build()
        timePicker?.setKeyBackCancelable(false)
        timePicker?.show(requireView().findViewById<FrameLayout>(R.id.fl_time), false)

    }

    private fun returnResult() {
        val intent = Intent()
        // birthday can still be null here if the picker never reported a date.
        intent.putExtra("key_birthday", birthday)
        intent.putExtra("model_show_birthday", showType)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

}
