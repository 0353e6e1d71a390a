package app.shared.react

import com.facebook.react.ReactPackage
import com.zenmerex.dynamic.ReactToNativeModel

/** The React Native host's packages: the app's native module, which its JS pages call by name. */
object RNCacheViewManager {
    fun fetchPacks(): MutableList<ReactPackage> = mutableListOf(ReactPackage { listOf(ReactToNativeModel()) })
}
