package app.discover.search

/**
 * Volatile so a replacement written on one thread is seen by readers on every other thread.
 */
object SearchConfig {
    // Image search page URL; can be replaced at runtime
    @Volatile
    var searchUrl: String = "https://m.baidu.com/sf/vsearch?pd=image_content&atn=page&tn=vsearch&sa=tb&word="
}
