package app

import app.log.DebugLog

/** Debug log lines of the download helper. */
object Show {
    fun showAll(msg: String) = DebugLog.debug(msg)
}
