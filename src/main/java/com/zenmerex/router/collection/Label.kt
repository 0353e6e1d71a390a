/*
 * Stores a label's text along with its text and background color strings.
 */
package com.zenmerex.router.collection

import androidx.annotation.Keep

@Keep
data class Label constructor(
    var bgColor: String,
    var color: String,
    var text: String
)
