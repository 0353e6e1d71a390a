/*
 * Holds a member's user id and role; the chat item binders compare userId with a message's sender.
 */
package chat.model;

public class ChatMember {

    /**
     * userId
     */
    public String userId;

    public int role;
}
