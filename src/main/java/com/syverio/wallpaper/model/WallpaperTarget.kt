package com.syverio.wallpaper.model

/** Where a wallpaper is set: the home screen, the lock screen, or both. */
enum class WallpaperTarget(val value: Int) {
    DESKTOP(1),
    LOCK_SCREEN(2),
    ALL(3);

    val code: Int get() = value
}
