/*
 * Drives the profile editing screens under Robolectric against the test backend. Each test logs in
 * a phone number of its own, opens an editor from a MeteorAboutActivity host, acts on its views,
 * and polls until AccountInitializer.currentUser holds the saved value. Screens plays the system
 * for activities started with startActivity. Screens started for a result are built by hand from
 * the intent the shadow recorded, and their results are fed back with receiveResult, innermost
 * screen first. The avatar test stands in for the gallery with a PNG written to the cache
 * directory, and the region test reaches into the picker's list to find, lay out and tap the
 * wanted row.
 */
package com.zenmerex.account

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import app.region.list.HeaderAdapter
import app.region.list.RegionAdapter
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.regions.view.a.RegionsActivity
import com.luck.picture.lib.PictureSelector
import com.yalantis.ucrop.UCropActivity
import com.zenmerex.account.view.activity.UserTargetChangeActivity
import com.zenmerex.handsome.TestBackend
import com.zenmerex.router.album.LocalMedia
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import android.widget.EditText
import com.zenmerex.account.view.activity.MeteorAboutActivity
import com.zenmerex.account.view.activity.UserEditActivity
import com.zenmerex.account.view.activity.UserIntroActivity
import android.widget.TextView
import com.zenmerex.account.view.fragment.UserBirthdayFragment
import com.zenmerex.base.CommonShowFmActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own Screens and its own list
     * of open activities.
     */
    private val screens = Screens()
    /**
     * The Robolectric application, used here for the cache directory and for granting permissions.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The introduction and the birthday edited in their screens are saved and shown. */
    @Test
    fun editIntroductionAndBirthday() {
        TestLogin.login("13600000011")
        // MeteorAboutActivity only serves as a running host that the editors can be started from.
        val host = screens.start(MeteorAboutActivity::class.java)

        UserIntroActivity.startActivity(host, "", true)
        // Screens.next polls until the start requested by the line above shows up among the
        // started activities, then builds that activity with the recorded intent.
        val intro = screens.next(UserIntroActivity::class.java)
        intro.findViewById<EditText>(R.id.input_desc_et).setText("喜欢拍照")
        intro.findViewById<View>(R.id.toolbar_right_tv).performClick()
        // The toolbar click saves the text without waiting, so the test polls; each round also
        // destroys screens that have finished.
        screens.waitUntil("the saved introduction") { AccountInitializer.currentUser?.sign == "喜欢拍照" }

        UserBirthdayFragment.launch()
        val birthday = screens.next(CommonShowFmActivity::class.java)
        birthday.findViewById<View>(R.id.tv_show_age).performClick()
        // The test never sets a date, so the 2000-06-01 it expects is the date the fragment holds
        // without a pick.
        birthday.findViewById<View>(R.id.tv_h5_custom_action).performClick()
        screens.waitUntil("the saved birthday") { AccountInitializer.currentUser?.birthday == "2000-06-01" }
        // 4 is the value the test expects in show_type_birthday after the tv_show_age click.
        assertEquals(4, AccountInitializer.currentUser!!.show!!.show_type_birthday)
    }

    /** A gender picked is saved at once; the name is saved with the edits on commit. */
    @Test
    fun editNameAndGender() {
        TestLogin.login("13600000013")
        UserEditActivity.start(screens.start(MeteorAboutActivity::class.java), false)
        val edit = screens.next(UserEditActivity::class.java)

        // Picking the gender (name_tv7, then tv_finish) saves it without a commit, which the
        // following wait checks.
        edit.findViewById<View>(R.id.name_tv7).performClick()
        edit.findViewById<View>(R.id.tv_finish).performClick()
        screens.waitUntil("the saved gender") { AccountInitializer.currentUser?.gender == 2 }
        assertEquals("女", edit.findViewById<TextView>(R.id.tv_sex_content).text.toString())

        // The name is entered with spaces around it, and the wait below expects it without them,
        // so the commit trims the name and also finishes the editor.
        edit.findViewById<EditText>(R.id.et_user_nike_name).setText(" 小明 ")
        edit.findViewById<View>(R.id.tv_commit_data).performClick()
        screens.waitUntil("the saved name") { AccountInitializer.currentUser?.name == "小明" && edit.isFinishing }
    }

    /**
     * A new avatar is picked in the gallery, cropped, uploaded, and saved with the profile
     * on commit.
     */
    @Test
    fun changeAvatar() {
        TestLogin.login("13600000014")
        UserEditActivity.start(screens.start(MeteorAboutActivity::class.java), false)
        val edit = screens.next(UserEditActivity::class.java)
        edit.findViewById<View>(R.id.tv_target_info).performClick()
        // The target change screen is started for a result, so it is built by hand from the
        // recorded intent, and its result can later go back to edit.
        val change = shadowOf(edit).nextStartedActivityForResult
        val target = Robolectric.buildActivity(UserTargetChangeActivity::class.java, change.intent).setup()
        // The permission is granted before the tap that asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        target.get().findViewById<View>(R.id.change_background_tv).performClick()

        // the gallery (an outside library) hands back the picture the user picked
        val picture = File(app.cacheDir, "picked.png")
        // A real 300 by 200 blue PNG is written so that the crop screen has an image it can load.
        picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picked = LocalMedia().apply { path = Uri.fromFile(picture).toString(); mimeType = "image/png" }
        // The gallery is opened without waiting, so the test polls the shadow until that start is
        // recorded.
        screens.waitUntil("the gallery") { shadowOf(target.get()).peekNextStartedActivityForResult() != null }
        val gallery = shadowOf(target.get()).nextStartedActivityForResult
        // PictureSelector.putIntentResult packs the picked media the way the library returns them,
        // standing in for the user's choice.
        shadowOf(target.get()).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(listOf(picked)))
        target.pause().resume()

        screens.waitUntil("the crop") { shadowOf(target.get()).peekNextStartedActivityForResult() != null }
        val cropRequest = shadowOf(target.get()).nextStartedActivityForResult
        // Whatever result UCropActivity has set by the end of setup is handed back unchanged to
        // the target screen.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropRequest.intent).setup().get()
        shadowOf(target.get()).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        // The target screen sets RESULT_OK only once the cropped picture has been uploaded.
        screens.waitUntil("the upload") { shadowOf(target.get()).resultCode == Activity.RESULT_OK }
        // The upload result is passed to the editor, and the following commit saves the avatar
        // along with the profile.
        shadowOf(edit).receiveResult(change.intent, Activity.RESULT_OK, shadowOf(target.get()).resultIntent)
        edit.findViewById<View>(R.id.tv_commit_data).performClick()
        // The saved avatar has to be a URL under the test backend's files/ path.
        screens.waitUntil("the saved avatar") { AccountInitializer.currentUser?.avatar?.startsWith(TestBackend.backend.baseUrl() + "files/") == true }
    }

    /** A region picked in the region picker (China, then a province) is saved at once. */
    @Test
    fun editRegion() {
        TestLogin.login("13600000015")
        UserEditActivity.start(screens.start(MeteorAboutActivity::class.java), false)
        val edit = screens.next(UserEditActivity::class.java)
        edit.findViewById<View>(R.id.name_tv3).performClick()

        val countryRequest = shadowOf(edit).nextStartedActivityForResult
        // visible() attaches the picker's window so that its list can create row views.
        val countries = Robolectric.buildActivity(RegionsActivity::class.java, countryRequest.intent).setup().visible().get()
        row<HeaderAdapter.HeaderViewHolder>(countries) { it is HeaderAdapter }.regionName.performClick()
        val provinceRequest = shadowOf(countries).nextStartedActivityForResult
        val provinces = Robolectric.buildActivity(RegionsActivity::class.java, provinceRequest.intent).setup().visible().get()
        row<RegionAdapter.RegionViewHolder>(provinces) { (it as? RegionAdapter)?.sub?.code == "CN-GD" }.itemView.performClick()
        // Results go back innermost first: the province picker's result to the country picker,
        // then the country picker's result to the editor.
        shadowOf(countries).receiveResult(provinceRequest.intent, shadowOf(provinces).resultCode, shadowOf(provinces).resultIntent)
        shadowOf(edit).receiveResult(countryRequest.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)

        screens.waitUntil("the saved region") { AccountInitializer.currentUser?.province == "广东省" }
        assertEquals("中国", AccountInitializer.currentUser!!.country)
    }

    /** The holder of the first row of the picker's list whose model passes the test, laid out. */
    private fun <VH> row(activity: RegionsActivity, test: (Any) -> Boolean): VH {
        // The picker's list lives in its first BaseTabOptionListV2Fragment.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<BaseTabOptionListV2Fragment<*>>().first()
        val view = list.getRecyclerView()
        var position = -1
        // Models load without waiting, so each round looks the row up again and forces a measure
        // and layout at the view's current size, which lets the RecyclerView bind a holder at that
        // position.
        screens.waitUntil("the region rows") {
            position = list.getAdapter().models.indexOfFirst(test)
            view.measure(View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY))
            view.layout(view.left, view.top, view.right, view.bottom)
            position >= 0 && view.findViewHolderForAdapterPosition(position) != null
        }
        // VH is erased, so a wrong type fails with a ClassCastException at the caller, not here.
        @Suppress("UNCHECKED_CAST")
        return view.findViewHolderForAdapterPosition(position) as VH
    }
}

