/*
 * Walks the region picker's chain of RegionsActivity screens under Robolectric without a real
 * activity stack. Each screen is started for a result by the one before it. The test reads the
 * recorded request from the starter's shadow, builds the next screen from that intent and taps a
 * row. It then hands each finished screen's result back by hand, innermost first, and reads the
 * combined answer from the country screen. The helpers wait for rows to load, force a layout so
 * view holders exist, and pass results along.
 */
package com.zenmerex.regions

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import app.region.list.HeaderAdapter
import app.region.list.RegionAdapter
import app.region.list.RegionTreeAdapter
import app.region.list.SubRegionAdapter
import app.util.AppContextHolder
import com.zenmerex.base.BaseTabOptionListV2Fragment
import com.zenmerex.handsome.TestBackend
import com.zenmerex.regions.bean.Sub
import com.zenmerex.regions.view.a.RegionsActivity
import com.zenmerex.regions.view.f.RegionsCountryFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/**
 * The region picker returns the country and province picked through its two levels, and
 * the country, province and city picked through its three.
 */
@RunWith(RobolectricTestRunner::class)
class RegionPickerTest {
    /**
     * Runs before each test, so the holder has the Robolectric application before any region
     * screen is built.
     */
    @Before
    fun startApp() = AppContextHolder.init(RuntimeEnvironment.getApplication(), null)

    @Test
    fun pickingAProvinceOfChinaReturnsCountryAndProvince() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RegionsActivity.start(host, RegionsCountryFragment::class.java.name)
        // Robolectric only records the request on the host's shadow and starts nothing, so the
        // country screen is built from the recorded intent.
        val countryRequest = shadowOf(host).nextStartedActivityForResult
        val countries = open(countryRequest.intent)
        // The header row is the entry that leads to China, as the country code checked at the end
        // shows.
        val header = row<HeaderAdapter.HeaderViewHolder>(countries) { it is HeaderAdapter }
        header.regionName.performClick()

        val provinceRequest = shadowOf(countries).nextStartedActivityForResult
        val provinces = open(provinceRequest.intent)
        // Rows are found by region code rather than by position, so the order of the loaded list
        // does not matter.
        row<RegionAdapter.RegionViewHolder>(provinces) { (it as? RegionAdapter)?.sub?.code == "CN-GD" }.itemView.performClick()
        // Results go innermost first: the province screen's result is what lets the country screen
        // finish with its own.
        deliver(provinces, countries, provinceRequest)
        deliver(countries, host, countryRequest)

        // The result comes from the country screen, because it is the one that answers the host.
        val result = shadowOf(countries).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(countries).resultCode)
        assertEquals("CN", result.getStringExtra("country_code"))
        assertEquals("中国", result.getStringExtra("country_name"))
        assertEquals("广东省", result.getStringExtra("province_name"))
    }

    @Test
    fun pickingACityReturnsCountryProvinceAndCity() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        RegionsActivity.start(host, RegionsCountryFragment::class.java.name)
        val countryRequest = shadowOf(host).nextStartedActivityForResult
        val countries = open(countryRequest.intent)
        row<RegionTreeAdapter.RegionTreeViewHolder>(countries) { (it as? RegionTreeAdapter)?.mRegionsItem?.code == "AZ" }.itemView.performClick()

        val provinceRequest = shadowOf(countries).nextStartedActivityForResult
        val provinces = open(provinceRequest.intent)
        var province: Sub? = null
        // The first province whose sub list is non-empty is taken, so tapping it leads on to a
        // city list; the model is kept to compare its cn afterwards.
        row<RegionAdapter.RegionViewHolder>(provinces) { model ->
            (model as? RegionAdapter)?.sub?.takeIf { !it.sub.isNullOrEmpty() }?.also { province = it } != null
        }.itemView.performClick()
        val cityRequest = shadowOf(provinces).nextStartedActivityForResult
        val cities = open(cityRequest.intent)
        var city: String? = null
        // The first SubRegionAdapter row is taken, and its cn is kept to compare with city_name.
        row<SubRegionAdapter.SubRegionViewHolder>(cities) { model -> (model as? SubRegionAdapter)?.also { city = it.subRegion?.cn } != null }.itemView.performClick()
        deliver(cities, provinces, cityRequest)
        deliver(provinces, countries, provinceRequest)
        deliver(countries, host, countryRequest)

        val result = shadowOf(countries).resultIntent
        assertEquals("阿塞拜疆", result.getStringExtra("country_name"))
        assertEquals(province!!.cn, result.getStringExtra("province_name"))
        assertEquals(city!!, result.getStringExtra("city_name"))
    }

    /**
     * visible() attaches the window after setup(), so the list gets a size and can be laid out.
     */
    private fun open(intent: Intent): RegionsActivity =
        Robolectric.buildActivity(RegionsActivity::class.java, intent).setup().visible().get()

    /** The holder of the first row whose model passes the test, once the list has loaded. */
    private fun <VH> row(activity: RegionsActivity, test: (Any) -> Boolean): VH {
        // first() fails if no fragment of the list type is attached.
        val list = activity.supportFragmentManager.fragments.filterIsInstance<BaseTabOptionListV2Fragment<*>>().first()
        var position = -1
        TestBackend.waitUntil("the region rows") {
            // Each poll finds the first matching model, scrolls to it and lays the list out,
            // because a RecyclerView only has holders for laid-out positions. The wait ends once a
            // holder exists at that position.
            position = list.getAdapter().models.indexOfFirst(test)
            if (position >= 0) list.getRecyclerView().scrollToPosition(position)
            layOut(list.getRecyclerView())
            position >= 0 && list.getRecyclerView().findViewHolderForAdapterPosition(position) != null
        }
        @Suppress("UNCHECKED_CAST")
        return list.getRecyclerView().findViewHolderForAdapterPosition(position) as VH
    }

    /** Lays the list out at its size, as a frame on screen would. */
    private fun layOut(list: RecyclerView) {
        // Measures exactly at the current width and height, so the list keeps its size while it
        // binds the rows now in view.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
    }

    /** Hands a finished screen's result to the screen that started it. */
    private fun deliver(from: Activity, to: Activity, request: ShadowActivity.IntentForResult) {
        // The screen must have finished after the tap; otherwise it set no result to hand on.
        assertEquals(true, from.isFinishing)
        // The request's own intent goes back with the result, so the receiver matches it to the
        // request it made.
        shadowOf(to).receiveResult(request.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    }
}
