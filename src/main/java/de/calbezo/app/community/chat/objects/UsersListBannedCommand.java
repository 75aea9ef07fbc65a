/*
 * Adds nothing to UserListCommand's user list except a toString override.
 */
package de.calbezo.app.community.chat.objects;

public class UsersListBannedCommand extends UserListCommand {

    @Override
    public String toString() {
        return "UserListCommand{" +
                "users=" + getUsers() +
                '}';
    }
}
