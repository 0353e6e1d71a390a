/*
 * Data holder for two flags; isEdit may be null and defaults to false.
 */
package com.zenmerex.handsome.view.itemcontroller

import androidx.annotation.Keep

@Keep
data class SubscribeOption(var isSelf: Boolean, var isEdit: Boolean? = false)
