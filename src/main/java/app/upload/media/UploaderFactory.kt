/*
 * Hands out a new FileUploader for each getUploader call.
 */
package app.upload.media

import upload.analysis.BlockUploader
import upload.analysis.UploaderProvider

class UploaderFactory : UploaderProvider {
    override fun getUploader(): BlockUploader = FileUploader()
}
