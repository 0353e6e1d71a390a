/*
 * True for a null collection as well as an empty one.
 */
package app.util

object CollectionUtils {
    @JvmStatic fun isEmpty(collection: Collection<*>?) = collection.isNullOrEmpty()
}
