package com.syverio.aiboyfriend.model

/** The ways of making a companion, offered by SelectCreateBFDialogFragment. */
enum class CreateWayType(val value: Int) {
    START(1), USER_STYLE(2), UPLOAD_DEFINE(4), FUSION(5), NONE(-1)
}
