package app.util

/**
 * Holds the most collaborators a favorites folder may have, 5 by default. [Volatile] so that
 * writes on one thread are seen by readers on another.
 */
object IntSettings {
    /**
     * Single reads and writes are visible across threads; maxCollaborators++ is still not atomic.
     */
    @Volatile
    var maxCollaborators: Int = 5
}
