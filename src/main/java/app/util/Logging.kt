package app.util

/** Android logcat TAG for logging with a class's simple name. */
fun Any.logTag(): String {
    // Uses the runtime class, so a subclass instance logs under the subclass's name.
    return this::class.java.simpleName
}
