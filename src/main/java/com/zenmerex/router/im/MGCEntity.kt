package com.zenmerex.router.im

/**
 * A group change: the group's id, and what the change carries (new name, mute state, the members
 * added or removed, the group's new details).
 */
class MGCEntity(
    var groupId: String,
    var groupName: String? = null,
    var isMute: Boolean = false,
    var changeMember: List<String>? = null
) {
    var groupDetail: Group? = null
    var groupInfo: GroupInfo? = null
}
