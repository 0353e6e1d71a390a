package com.zenmerex.router.collection

import androidx.annotation.Keep

/**
 * 名称 请求协作信息
 */
@Keep
 data class CooperateListInfo(
    var has_next: Boolean,
    var last_score: Int,
    var lists: List<Creator>,
    var next_offset: Int
)
