/*
 * Holds a user id for an admin command; with no setter or constructor, only reflection can fill
 * it.
 */
package de.calbezo.app.community.chat.objects;

public class BanUserCommand {
    private long userId;

    public long getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "BanUserCommand{" +
                "userId=" + userId +
                '}';
    }
}
