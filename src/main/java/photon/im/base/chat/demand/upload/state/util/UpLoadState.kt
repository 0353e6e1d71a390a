package photon.im.base.chat.demand.upload.state.util

/**
 * The states of a chat media upload, as MURecord counts them.
 */
object UpLoadState {
    /** A new upload, not started yet. */
    fun defaultState(): Int = -1
}
