/*
 * Holds a list of chat users for an admin command; getUsers returns the stored list itself, or
 * null if it was never set.
 */
package de.calbezo.app.community.chat.objects;

import java.util.List;

public class UserListCommand {
    private List<SocketChatUser> users;


    public List<SocketChatUser> getUsers() {
        return users;
    }

    @Override
    public String toString() {
        return "UserListCommand{" +
                "users=" + users +
                '}';
    }
}
