/*
 * Generic contract for sending entities of one type and for cancelling.
 */
package upload.analysis

interface UploadSink<T> {

    fun send(entity: T)

    fun cancel()
}
