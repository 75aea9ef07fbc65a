/*
 * Compares an old and a new snapshot of chat messages for DiffUtil, so the list view only updates
 * rows that changed. Rows are first matched by message id, then their content is compared with
 * equals. A null entry matches only another null entry. Both lists are kept as passed in, so they
 * should not be changed while a diff is being calculated.
 */
package de.calbezo.app.community.chat.utils;

import androidx.recyclerview.widget.DiffUtil;

import de.calbezo.app.community.chat.objects.SocketChatMessage;

import java.util.List;

/**
 * Helper class for tracking changes of old and new
 * {@link SocketChatMessage} data sets
 */
public class ChatMessageDiffCallback extends DiffUtil.Callback {

    private final List<SocketChatMessage> oldMessages;
    private final List<SocketChatMessage> newMessages;

    public ChatMessageDiffCallback(List<SocketChatMessage> oldMessages, List<SocketChatMessage> newMessages) {
        this.oldMessages = oldMessages;
        this.newMessages = newMessages;
    }

    @Override
    public int getNewListSize() {
        return newMessages.size();
    }

    @Override
    public int getOldListSize() {
        return oldMessages.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SocketChatMessage oldMessage = oldMessages.get(oldItemPosition);
        SocketChatMessage newMessage = newMessages.get(newItemPosition);

        // Null on either side counts as the same content only when both are null; otherwise
        // SocketChatMessage.equals decides, so an edited message with an unchanged id is rebound
        // rather than moved.
        return (oldMessage == null || newMessage == null) ? oldMessage == newMessage : oldMessage.equals(newMessage);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        SocketChatMessage oldMessage = oldMessages.get(oldItemPosition);
        SocketChatMessage newMessage = newMessages.get(newItemPosition);

        // Two messages are the same item when their ids match, even if their content differs.
        return (oldMessage == null || newMessage == null) ? oldMessage == newMessage : oldMessage.getId() == newMessage.getId();
    }
}
