package app.util

/**
 * Holds a shared integer setting, 5 by default. [Volatile] so that writes on one
 * thread are seen by readers on another.
 */
object IntSettings {
    /**
     * Single reads and writes are visible across threads; value++ is still not atomic.
     */
    @Volatile
    var value: Int = 5
}
