/*
 * Supplies a block uploader when asked.
 */
package upload.analysis

interface UploaderProvider {

    fun getUploader() : BlockUploader
}
