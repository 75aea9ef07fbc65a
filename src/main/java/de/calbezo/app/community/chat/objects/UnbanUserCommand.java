/*
 * Reuses BanUserCommand's user id; only toString differs, printing its own class name.
 */
package de.calbezo.app.community.chat.objects;

public class UnbanUserCommand extends BanUserCommand {

    @Override
    public String toString() {
        return "UnbanUserCommand{" +
                "userId=" + getUserId() +
                '}';
    }
}
