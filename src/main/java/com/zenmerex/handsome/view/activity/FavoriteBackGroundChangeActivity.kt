/*
 * Reuses the parent screen's background-change flow but sends the chosen picture to a favorite
 * collection instead of the user profile, and keeps its own lazily built view cache.
 */
package com.zenmerex.handsome.view.activity

import android.view.View

import com.example.collection.CollectionApi
import com.zenmerex.router.BaseModel

import app.network.Http

import org.json.JSONObject

class FavoriteBackGroundChangeActivity : UserBackGroundChangeActivity() {
    /**
     * The favorite id comes from the "favoriteIdKey" extra, and the !! operators throw if the
     * intent or that extra is missing. The path is sent as the "background" field.
     */
    override suspend fun deliveryPicture(pictureSavedPath: String): BaseModel<JSONObject> =
        Http.instance.createService(CollectionApi::class.java)
            .editCollection(
                intent!!.getStringExtra("favoriteIdKey")!!,
                mapOf("background" to pictureSavedPath)
            )

    private var favoriteViewCache: java.util.HashMap<Int, View?>? = null
    /**
     * Works like the other view caches: a null lookup result is retried on the next call rather
     * than reused.
     */
    fun findCachedView(findViewId: Int): View? {
        if (favoriteViewCache == null) {
            favoriteViewCache = java.util.HashMap<Int, View?>()
        }
        var v: View? = favoriteViewCache!![findViewId]
        if (v == null) {
            v = this.findViewById<View?>(findViewId)
            favoriteViewCache!![findViewId] = v
        }
        return v
    }
}
