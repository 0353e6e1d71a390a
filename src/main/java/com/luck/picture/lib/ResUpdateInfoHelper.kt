/*
 * Global slot for the ResProgressHelper implementation; it stays null until code assigns one.
 */
package com.luck.picture.lib

object ResUpdateInfoHelper {
    var mResProgressHelper: ResProgressHelper? = null
}
