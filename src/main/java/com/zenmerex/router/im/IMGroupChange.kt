package com.zenmerex.router.im

import com.zenmerex.router.IProtocol

/**
 * Tells the IM screens and stores that a group changed: what was done (action), to which part of
 * the group (options), and the group's new state (entity).
 */
interface IMGroupChange : IProtocol {
    fun infoChanged(action: Action, options: Element, entity: MGCEntity)

    enum class Action {
        ADD, EDIT, DELETE
    }

    enum class Element {
        GROUP, GROUP_MEMBER, GROUP_NAME, GROUP_DESC, GROUP_AVATAR, GROUP_COVER, GROUP_MUTE,
        GROUP_TO_TOP, GROUP_ANNOUNCEMENT, GROUP_CHAT_BACKGROUND
    }
}
