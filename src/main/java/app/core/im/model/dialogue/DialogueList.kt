package app.core.im.model.dialogue

/**
 * The users one can start a conversation with, in order.
 */
class DialogueList(users: List<DialogueUserItem>) : ArrayList<DialogueUserItem>(users)
