/*
 * Ranks services; ServerFinder puts a higher level first, so HEIGHT precedes LOW.
 */
package com.zenmerex.router

enum class MoudlePriority(var level: Int = 0) {
    DEFAULT(0), HEIGHT(1), LOW(-1)
}
