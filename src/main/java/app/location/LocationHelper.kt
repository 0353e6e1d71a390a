/*
 * Resolves the device position to one geocoded Address and hands it to the callback property.
 * fetchLocationInfo picks the network provider if enabled, else GPS, and tries the last known fix
 * first; only when none exists does it register locationListener for continuous updates. Both
 * paths share geocode, which asks Geocoder for at most one result and turns any exception into
 * null, so a failed lookup produces no callback.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.toast.ToastUtils
import app.util.AppContextHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * @description: 只是一个简单封装
 */
class LocationHelper {

    private val locationManager = AppContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    /**
     * Receives each resolved address; set it before calling fetchLocationInfo, because results
     * arriving while it is null are dropped.
     */
    var callback: ((Address) -> Unit)? = null

    /**
     * 提供者，网络、GPS等
     */
    private var provider: String? = null

    @SuppressLint("MissingPermission")
    suspend fun fetchLocationInfo(alert: Boolean?) {
        val providers = locationManager?.getProviders(true)
        if (providers?.contains(LocationManager.NETWORK_PROVIDER) == true) {
            provider = LocationManager.NETWORK_PROVIDER
        } else if (providers?.contains(LocationManager.GPS_PROVIDER) == true) {
            provider = LocationManager.GPS_PROVIDER
        } else {
            // Only an explicit true shows the toast; false and null both return silently.
            if (alert == true) {
                withContext(Dispatchers.Main) {
                    ToastUtils.showToastCatching("获取位置失败，需要您手动选择地址位置")
                }
            }
            return
        }
        // A cached fix is geocoded right here on the coroutine's current thread, so in this path
        // the callback also runs on that thread, not on the main thread.
        val location = locationManager?.getLastKnownLocation(provider)
        if (location != null) {
            notifyAddress(location)
        } else {
            // requestLocationUpdates without a Looper argument delivers on the calling thread's
            // Looper, hence the switch to Main; 0 ms and 0 m ask for every update the provider
            // sends.
            withContext(Dispatchers.Main) {
                locationManager?.requestLocationUpdates(
                    provider,
                    0,
                    0f,
                    locationListener
                )
            }
        }
    }

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // Geocoding blocks, so it runs off the main thread; the callback is posted back to it.
            Thread {
                val address = geocode(location)?.firstOrNull() ?: return@Thread
                Handler(Looper.getMainLooper()).post { callback?.invoke(address) }
            }.start()
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onProviderDisabled(provider: String) {
        }

    }

    private fun geocode(location: Location?): List<Address>? {
        return try {
            if (location == null) return null
            val geocoder = Geocoder(AppContextHolder.getContext(), Locale.getDefault())
            geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                1
            )
        } catch (e: Exception) {
            null
        }
    }

    private fun notifyAddress(location: Location) {
        val addressList = geocode(location)
        if (!addressList.isNullOrEmpty()) {
            val address = addressList[0]
            callback?.invoke(address)
        }
    }

    /**
     * Unregisters the listener; until this runs, the updates started by fetchLocationInfo keep
     * arriving and each one starts a geocoding thread.
     */
    fun stopUpdates() {
        locationManager?.removeUpdates(locationListener)
    }

}
