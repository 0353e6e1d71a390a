/*
 * Binds the generic upload sink to server post entities.
 */
package upload.analysis

import com.zenmerex.router.upload.ServerPostEntity

interface ServerUploadSink : UploadSink<ServerPostEntity>
