/*
 * Holds three mutable count limits, each defaulting to 1, kept by @Keep.
 */
package com.zenmerex.cloudalbum.view.itemcontroller

import androidx.annotation.Keep

@Keep
class AlbumCountConfig (var mediaLimit: Int = 1,
	var imageLimit: Int = 1,
	var maxCount: Int = 1){


}
