package com.syverio.wallpaper.model

/** A reader's answer about shared content in the share sheet: not interested in it. */
enum class InterestType(private val value: Int) {
    LOSE_INTEREST(1);

    fun code() = value
}
