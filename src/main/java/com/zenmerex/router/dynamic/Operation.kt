package com.zenmerex.router.dynamic

/**
 * What happened to a post.
 */
enum class Operation {
    EDIT, DELETE
}
