/*
 * Suspends to produce Lists entries for a given list state, which may be null.
 */
package app.list

import com.zenmerex.router.content.Lists

interface ContentListLoader {
    suspend fun load(listState: ListState?): List<Lists>
}
