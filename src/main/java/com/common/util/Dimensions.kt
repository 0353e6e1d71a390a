package com.common.util

import app.util.ResourceUtils

/**
 * This dimension resource id's size in pixels.
 */
fun Int.dimension(): Int = ResourceUtils.getDimensionPixelSize(this)
