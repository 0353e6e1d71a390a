/*
 * Single hook invoked when an operation has finished.
 */
package upload.analysis

interface Completion {
    // 回调
    fun onComplete()
}
