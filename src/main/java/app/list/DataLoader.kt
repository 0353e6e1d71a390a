package app.list

/**
 * fetchData suspends, so call it from a coroutine; R is the result.
 */
interface DataLoader<R, P> {

    suspend fun fetchData(param : P) : R
}
