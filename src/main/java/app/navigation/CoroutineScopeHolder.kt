/*
 * Wraps a coroutine context as a CoroutineScope that is also Closeable, so closing it cancels that
 * context's job.
 */
package app.navigation

import java.io.Closeable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

internal class CoroutineScopeHolder(val context: CoroutineContext) : Closeable, CoroutineScope {
    override val coroutineContext: CoroutineContext
        get() = context

    override fun close() {
        coroutineContext.cancel()
    }
}
