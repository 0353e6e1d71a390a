package com.syverio.wallpaper.model

/** What kind of wallpaper is set: a still picture. The code goes along to the page that sets it. */
enum class WallpaperKind(val value: Int) {
    STATIC(0);

    val code: Int get() = value
}
