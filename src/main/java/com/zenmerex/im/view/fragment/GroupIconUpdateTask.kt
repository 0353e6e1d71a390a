/*
 * Puts a group's avatar URL into the matching group session item of the fragment's adapter and
 * redraws only that item.
 */
package com.zenmerex.im.view.fragment

import app.im.newsitem.GroupSessionItem
import com.zenmerex.router.im.Group

internal fun updateGroupIcon(group: Group, fragment: NewsFragment) {
    // Returns silently when there is no adapter, when it has no items, or when no GroupSessionItem
    // chats with this group id.
    val adapter = fragment.dataStore ?: return
    val target = adapter.items
            ?.firstOrNull {
                (it is GroupSessionItem && it.mSessionData.chatWith == group.group_id)
            } ?: return
    (target as GroupSessionItem).mSessionData.icon = group.avatar_url
    // The icon is changed in place on the existing item, so updateItem must follow for the change
    // to show.
    adapter.updateItem(target)
}
