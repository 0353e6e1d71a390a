/*
 * Keeps a process-wide MMKV store and a per-user MMKV store, and exposes typed reads and writes
 * through the KvStore wrapper. switchUser opens the user's store by ID, or falls back to the
 * default store for an empty ID. clearUser leaves no current store, so callers of currentStore
 * must handle null until the next switchUser.
 */
package app.image2

import android.os.Parcelable
import android.text.TextUtils
import com.tencent.mmkv.MMKV

object UserStore {
    @get:JvmName("defaultKvStore")
    var defaultStore: KvStore
        private set
    @get:JvmName("currentKvStore")
    var currentStore: KvStore? = null
        private set
    /**
     * Holds the MMKV ID of the current user's store, and is null after switching to an empty ID.
     */
    private var USER_KEY_FORMAT: String? = "u_%s"

    init {
        defaultStore = KvStore(MMKV.defaultMMKV())
    }

    /** Callers know the two stores under other names too. */
    @JvmStatic fun getDefaultStore() = defaultStore
    @JvmStatic fun getCurrentStore() = currentStore
    fun get() = defaultStore
    fun getDefault() = defaultStore
    fun getStore() = defaultStore
    fun defaultStore() = defaultStore
    fun current() = currentStore
    fun getPrefs() = currentStore
    fun getUserPrefs() = currentStore
    fun restoreStore() = currentStore
    @get:JvmName("userKvStore") val store get() = currentStore

    fun switchUser(userId: String) {
        if (TextUtils.isEmpty(userId)) {
            USER_KEY_FORMAT = null
            currentStore = defaultStore
            return
        }
        // For user 42 the ID is u_42, so each user reads and writes a separate MMKV instance.
        USER_KEY_FORMAT = "u_$userId"
        currentStore =
            KvStore(MMKV.mmkvWithID(USER_KEY_FORMAT))
    }

    fun clearUser() {
        currentStore = null
    }

    /**
     * Thin pass-through: keys may be null and are handed straight to MMKV.
     */
    class KvStore(private val mmkv: MMKV) {
        fun getString(key: String?, defValue: String?): String? {
            return mmkv.getString(key, defValue)
        }

        fun getBoolean(key: String?, defValue: Boolean): Boolean {
            return mmkv.getBoolean(key, defValue)
        }

        fun putParcelable(key: String?, parcelable: Parcelable?) {
            mmkv.encode(key, parcelable)
        }

        fun putString(key: String?, value: String?) {
            mmkv.encode(key, value)
        }

        fun putBoolean(key: String?, value: Boolean) {
            mmkv.encode(key, value)
        }

        fun getInt(key: String?, defValue: Int) = mmkv.decodeInt(key, defValue)

        fun putInt(key: String?, value: Int) {
            mmkv.encode(key, value)
        }

        fun remove(key: String?) = mmkv.removeValueForKey(key)
    }
}
