package app.image2

import androidx.lifecycle.LifecycleOwner
import app.upload.UploadTask

/** An upload (see UploadTask) whose progress its owner observes while it lives. */
class BlackUploadTask(val owner: LifecycleOwner) : UploadTask()

/** Sets the upload up (inputUri, callbacks) and starts it. */
fun buildBlack(owner: LifecycleOwner, setUp: BlackUploadTask.() -> Unit): BlackUploadTask =
    BlackUploadTask(owner).apply(setUp).apply { startUpload() }

@JvmName("buildBlackOf")
fun LifecycleOwner.buildBlack(setUp: BlackUploadTask.() -> Unit) = buildBlack(this, setUp)

/**
 * Calls back at each step with the progress in percent (-1 when the upload failed) and the
 * uploaded media's id, null until the upload is done.
 */
fun BlackUploadTask.observeWithCallback(callback: (Float?, String?) -> Unit) {
    progress.observe(owner) { callback(it, uploadResult.value) }
    uploadResult.observe(owner) { callback(progress.value, it) }
}
