/*
 * Reuses FileProvider's behaviour unchanged under its own class name.
 */
package com.zenmerex.adventive.bugly

import androidx.core.content.FileProvider

class BulyFileProvider : FileProvider() {
}
