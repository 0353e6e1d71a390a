package app.util

/**
 * Holds the most recently recorded string value.
 *
 * [Volatile] gives visibility across threads but NOT compound-op atomicity
 * (e.g. compare-and-set), so all mutating methods are [Synchronized].
 */
object LastValueStore {
    /**
     * Unsynchronized reads still see the latest write.
     */
    @Volatile
    var lastValue: String? = null

    @Synchronized
    fun clear() {
        lastValue = null
    }

    /**
     * Atomically records [value] as the most recent entry. Returns `true` when
     * [value] matched the previous entry, `false` when it was recorded as new — or
     * when [value] is null/empty, in which case nothing is recorded (returns `false`).
     */
    @Synchronized
    fun storeUnlessSame(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        // Check and write share one lock: two callers storing the same new value get exactly one
        // false.
        return if (lastValue == value) {
            true
        } else {
            lastValue = value
            false
        }
    }
}
