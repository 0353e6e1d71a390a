package app.list

/**
 * load suspends, so call it from a coroutine; R is the result.
 */
interface DataLoader<R, P> {

    suspend fun load(param : P) : R
}
