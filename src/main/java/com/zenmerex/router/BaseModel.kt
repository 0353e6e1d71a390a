/*
 * Generic response envelope holding a code, a message and a payload; ListData carries one page of
 * items plus paging cursors.
 */
package com.zenmerex.router

data class BaseModel<T>(
        var ec: Int = -1,
        var em: String? = null,
        var data: T? = null,
        var guest_id: Long? = 0,
        var login_id: Long? = 0) {
    data class ListData<T>(var lists: List<T> = mutableListOf()) {
        var has_next: Boolean = false
        var total: Int = 1
        var last_score: Long = 0
        var next_offset: Long = 0
    }
}
