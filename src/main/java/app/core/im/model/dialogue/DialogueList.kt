package app.core.im.model.dialogue

import app.recycler.BaseItem

/**
 * The users one can start a conversation with, in order.
 */
class DialogueList(users: List<DialogueUserItem>) : ArrayList<BaseItem<*>>(users)
