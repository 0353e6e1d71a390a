/*
 * Shows a paged list of countries and regions and returns the user's choice, or their detected
 * location, to the calling activity as a result. Row clicks go through item binders to handlers
 * that either finish with name and code extras or open a sub-list. When the view model emits its
 * regions item, the fragment adds it as the footer and installs a geocoder callback. It then asks
 * for location permission and, once granted, triggers a fetch. Detected country, province, city
 * and code are stored in fields, which later result handlers read.
 */
package com.zenmerex.regions.view.f

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.util.ResourceUtils
import app.toast.ToastUtils
import app.list.PagingListViewModel
import app.network.Http
import app.navigation.logObject
import app.location.api.CityApi
import app.region.list.HeaderAdapter
import app.region.list.HeaderAdapter.HeaderViewHolder
import app.region.list.RegionCodeAdapter
import app.region.list.RegionTreeAdapter
import app.region.list.RegionTreeAdapter.RegionTreeViewHolder
import app.location.LocationHelper
import app.region.list2.RegionListViewModel
import app.recycler.BaseItem
import app.recycler.binder.CementBinder
import app.navigation.viewModelScope
import com.example.regions.R
import com.google.gson.JsonObject
import com.zenmerex.base.BaseFragment
import com.zenmerex.base.BaseTabOptionListV2Fragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RegionsCountryFragment : BaseTabOptionListV2Fragment<RegionListViewModel>(),
    BaseFragment.ActivityResultListener {
    /**
     * Province, city and country come from a location fix or the city lookup, and feed the
     * returned extras and the title.
     */
    var province: String? = null
    var city: String? = null
    var country: String? = null
    /**
     * Passed to the locator when a fetch runs; true after a user tap, false after a footer refresh
     * or a failed fix.
     */
    var locating: Boolean = false;

    /**
     * Set by row clicks, or for the code also by a location fix; the result handlers refuse to
     * finish while either is empty.
     */
    private var regionName: String? = ""
    var regionCode: String? = ""

    private val permissionRequestCode = 1101
    override fun getViewModelClass(): Class<out PagingListViewModel> {
        return RegionListViewModel::class.java
    }

    val locator = LocationHelper()

    /**
     * Keeps its initial value of 2 until the current-location row sets it to 1 just before
     * finishing.
     */
    private var showLocationModel: Int = 2

    /**
     * Binders must be registered before rows are clicked, and the result listener must be set
     * before any sub-list can report back.
     */
    override fun loadData() {
        super.loadData()
        registerItemBinders()
        setResultListener(this)
        observeViewModel()
    }

    /**
     * Only request code 1002 with RESULT_OK is handled; any other result is ignored.
     */
    override fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 1002
            || resultCode != Activity.RESULT_OK
        ) {
            return
        }
        returnCountryResult(data)
    }

    /**
     * Reuses the extras of the returned intent and adds the country name and code stored from the
     * row click that opened the sub-list.
     */
    private fun returnCountryResult(data: Intent?) {
        if (regionName.isNullOrEmpty() || regionCode.isNullOrEmpty()) {
            return
        }
        val bundle = data?.extras
        val intent = Intent().apply {
            bundle?.putString("country_name", regionName)
            bundle?.putString("country_code", regionCode)
            putExtras(bundle)
        }
        activity?.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Registers five click binders. One handles the whole item view of a tree row, and four each
     * handle a different child view of the header row.
     */
    private fun registerItemBinders() {
        getAdapter().addBinder(object : CementBinder<RegionTreeViewHolder>(
            RegionTreeViewHolder::class.java
        ) {
            override fun onBind(viewHolder: RegionTreeViewHolder): View {
                return viewHolder.itemView
            }

            override fun onClick(
                view: View,
                viewHolder: RegionTreeViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                handleCountryModel(rawModel)
            }
        })

        getAdapter().addBinder(object : CementBinder<HeaderViewHolder>(
            HeaderViewHolder::class.java
        ) {
            override fun onBind(viewHolder: HeaderViewHolder): View {
                return viewHolder.regionName
            }

            override fun onClick(
                view: View,
                viewHolder: HeaderViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                handleRegionModel(rawModel)
            }
        })

        getAdapter().addBinder(object : CementBinder<HeaderViewHolder>(
            HeaderViewHolder::class.java
        ) {
            override fun onBind(viewHolder: HeaderViewHolder): View {
                return viewHolder.tvStartLocation
            }

            override fun onClick(
                view: View,
                viewHolder: HeaderViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                onLocationViewClick(viewHolder)
            }
        })

        getAdapter().addBinder(object : CementBinder<HeaderViewHolder>(
            HeaderViewHolder::class.java
        ) {
            override fun onBind(viewHolder: HeaderViewHolder): View {
                return viewHolder.regionNotAvailable
            }

            override fun onClick(
                view: View,
                viewHolder: HeaderViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                onCurrentLocationSelected(rawModel)
            }
        })
        getAdapter().addBinder(object : CementBinder<HeaderViewHolder>(
            HeaderViewHolder::class.java
        ) {
            override fun onBind(viewHolder: HeaderViewHolder): View {
                return viewHolder.currentLocation
            }

            override fun onClick(
                view: View,
                viewHolder: HeaderViewHolder,
                position: Int,
                rawModel: BaseItem<*>
            ) {
                startLocating()
            }
        })
    }

    /**
     * The label text tells the two states apart: while it still reads the start-location string a
     * tap begins locating, otherwise it returns the location already found.
     */
    private fun onLocationViewClick(viewHolder: HeaderViewHolder) {
        val text = viewHolder.tvStartLocation.text
        if (text == ResourceUtils.getString(R.string.regions_start_location)) {
            requestLocationPermission()
            // Set after the permission call, but a launch on Dispatchers.Main from the main thread
            // is queued, so the fetch still reads true.
            locating = true
        } else {
            returnSelectedLocation()
        }
    }

    private fun startLocating() {
        requestLocationPermission()
        locating = true
    }

    /**
     * Needs both a detected country and a code; province and city are added only when present.
     */
    private fun returnSelectedLocation() {
        if (country.isNullOrEmpty() || regionCode.isNullOrEmpty()) {
            return
        }
        val intent = Intent().apply {
            country?.let { putExtra("country_name", it) }
            province?.let { putExtra("province_name", it) }
            city?.let { putExtra("city_name", it) }
            putExtra("country_code", regionCode)
        }
        activity?.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    /**
     * Each non-null emission replaces the footer, installs the geocoder callback and requests a
     * fix, then scrolls to the top. Posting null afterwards consumes the value, and the null
     * branch skips later deliveries.
     */
    private fun observeViewModel() {
        viewModel.regions.observe(this, Observer { e ->
            e?.let {
                getAdapter().removeFooters()
                getAdapter().addFooter(e)
                reverseGeocode()
                requestLocationPermission()
                locating = false
                getRecyclerView().scrollToPosition(0)
                viewModel.regions.postValue(null)
            }
        })
    }

    /**
     * A region with no sub-list finishes at once; otherwise a sub-list opens with a formatted
     * title, and its result returns through dispatchResult.
     */
    private fun handleRegionModel(model: BaseItem<*>?) {
        if (model is HeaderAdapter) {
            regionName = model.mRegionsItem?.cn
            regionCode = model.mRegionsItem?.code
            if (model.mRegionsItem?.sub == null || model.mRegionsItem?.sub.isNullOrEmpty()) {
                onRegionSelected(model)
            } else {
                RegionsFragment.start(
                    activity,
                    getString(R.string.regions_str_point, model.mRegionsItem?.cn),
                    model.mRegionsItem?.sub
                )
            }
        }
    }

    /**
     * Same flow as handleRegionModel but for tree rows, which finish through finishWithCountry
     * when they are leaves.
     */
    private fun handleCountryModel(model: BaseItem<*>?) {
        if (model is RegionTreeAdapter) {
            regionName = model.mRegionsItem?.cn
            regionCode = model.mRegionsItem?.code
            if (model.mRegionsItem?.sub == null || model.mRegionsItem?.sub.isNullOrEmpty()) {
                onCountrySelected(model)
            } else {
                RegionsFragment.start(
                    activity,
                    getString(R.string.regions_str_point, model.mRegionsItem?.cn),
                    model.mRegionsItem?.sub
                )
            }
        }
    }

    private fun onCountrySelected(item: BaseItem<*>?) {
        if (item !is RegionTreeAdapter) {
            return
        }
        finishWithCountry()
    }

    private fun onCurrentLocationSelected(item: BaseItem<*>?) {
        if (item !is HeaderAdapter) {
            return
        }
        showLocationModel = 1
        finishWithShowLocation()
    }

    /**
     * Returns only the region's display name, with no code.
     */
    private fun onRegionSelected(item: BaseItem<*>?) {
        if (item !is HeaderAdapter) {
            return
        }
        val intent = Intent().apply {
            putExtra("region_name", item.mRegionsItem?.cn)
        }
        activity?.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun finishWithCountry() {
        if (regionName.isNullOrEmpty() || regionCode.isNullOrEmpty()) {
            return
        }
        val intent = Intent().apply {
            putExtra("country_name", regionName)
            putExtra("country_code", regionCode)
        }
        activity?.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun finishWithShowLocation() {
        val intent = Intent().apply {
            putExtra("show_location_model", showLocationModel)
        }
        activity?.apply {
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Stops location updates so the callback does not outlive the fragment.
     */
    override fun onDetach() {
        super.onDetach()
        locator.stopUpdates()
    }

    /**
     * Both fine and coarse permission must already be granted to fetch at once; otherwise both are
     * requested together. Without a context nothing happens.
     */
    private fun requestLocationPermission() {
        val context = this.context ?: return
        val fgCheck = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_FINE_LOCATION
        )
        val cgCheck = ContextCompat.checkSelfPermission(
            context, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (fgCheck == PackageManager.PERMISSION_GRANTED && cgCheck == PackageManager.PERMISSION_GRANTED) {
            handleLocation(delayTime = 0)
        } else {
            requestPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), permissionRequestCode
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Only the first result, which belongs to fine location, is checked; an empty array
            // matches neither branch.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                handleLocation(0)
            } else if (grantResults.firstOrNull() == PackageManager.PERMISSION_DENIED) {
                ToastUtils.showToastCatching("需要您打开哇偶定位权限哦~")
            }
        }
    }

    private fun reverseGeocode() {
        // A null fix schedules another fetch after 200 ms with locating cleared, so that retry
        // passes false to the locator.
        locator.callback = setCallback@{ e ->
            if (e == null) {
                handleLocation(200)
                locating = false
                return@setCallback
            }
            regionCode = e.countryCode
            country = e.countryName
            // Runs right after the code is set from the fix, so the list is searched only when the
            // fix had no country code.
            handleLocationCountryCode()
            // Prefers the sub-locality and falls back to the locality when it is empty.
            var city = e.subLocality
            if (city.isNullOrEmpty()) {
                city = e.locality
            }
            var province = e.adminArea
            // If the text contains either listed character, its last character is dropped; a value
            // that has neither is kept whole.
            if ((province != null && province.contains("市")) || (province != null && province.contains(
                    "省"
                ))
            ) {
                province = province.substring(0, province.length - 1)
            }
            this.province = province
            if ((city != null && city.contains("市")) || (city != null && city.contains(
                    "区"
                ))
            ) {
                city = city.substring(0, city.length - 1)
            }
            this.city = city
            // If any part is still missing, the coordinates go to the server lookup; otherwise the
            // title is built here, for example "X⋅Y⋅Z".
            if (country.isNullOrEmpty() || this.province.isNullOrEmpty() || this.city.isNullOrEmpty()
            ) {
                handleFetchLocationInfo(e.latitude, e.longitude)
            } else {
                (country + province.prefixWithDot() + city.prefixWithDot())
                    .let { viewModel.title.set(it) }
            }
            logObject("handleLocationBlock-----${Http.instance.gson?.toJson(e)}")
        }
    }

    /**
     * Fills an empty code by matching the country name first against header rows, then against
     * region-code rows; a code already set is left alone.
     */
    private fun handleLocationCountryCode() {
        logObject("handleLocationCountryCode-------start--$regionCode")
        if (regionCode.isNullOrEmpty()) {
            val item =
                getAdapter().models.find { it is HeaderAdapter && it.mRegionsItem?.cn == country } as? HeaderAdapter
            if (item == null) {
                val adapter = getAdapter().models.find { it is RegionCodeAdapter && it.region?.cn == country } as? RegionCodeAdapter
                if (adapter?.region?.code != null) {
                    regionCode = adapter.region?.code!!
                }
            } else {
                if (item.mRegionsItem?.code != null) {
                    regionCode = item.mRegionsItem?.code!!
                }
            }
            logObject("handleLocationCountryCode-------end--$regionCode")
        }
    }

    /**
     * Delay 0 is used after a permission grant and 200 ms for a retry after a null fix; the
     * locating flag is read when the coroutine runs, not when it is scheduled.
     */
    private fun handleLocation(delayTime: Long) {
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            delay(delayTime)
            locator.fetchLocationInfo(locating)
        }
    }

    /**
     * Overwrites country, province and city with the server's answer, but only when the data is a
     * JsonObject; then it fills the code and rebuilds the title.
     */
    private fun handleFetchLocationInfo(lat: Double, lng: Double) {
        viewModel.viewModelScope.launch {
            val apiService = Http.instance.createService(CityApi::class.java)
            val gpsData = apiService.fetchCity(lat, lng)
            gpsData.data?.let {
                if (it is JsonObject) {
                    country = it.get("country")?.asString
                    province = it.get("province")?.asString
                    city = it.get("city")?.asString
                    handleLocationCountryCode()
                    (country + province.prefixWithDot() + city.prefixWithDot()).let { title ->
                        viewModel.title.set(
                            title
                        )
                    }
                }
            }
        }
    }

    /**
     * Null or empty gives "", so missing parts leave no stray separator: country "A", province
     * null and city "B" give "A⋅B".
     */
    private fun String?.prefixWithDot(): String {
        return if (this.isNullOrEmpty()) {
            ""
        } else {
            "⋅$this"
        }

    }
}
