/*
 * Payload of an admin delete command naming one message id. SocketChatService removes the message
 * with that id from its list and ignores id 0.
 */
package de.calbezo.app.community.chat.objects;

public class DeleteMessageCommand {
    private long messageId;

    public DeleteMessageCommand(long messageId) {
        this.messageId = messageId;
    }

    public long getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return "DeleteMessageCommand{" +
                "messageId=" + messageId +
                '}';
    }
}
