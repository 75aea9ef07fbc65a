/*
 * Gives Gson the full generic type List<SocketChatMessage>, which erasure would otherwise lose, so
 * the history handler can parse a JSON array of messages.
 */
package de.calbezo.app.community.chat;

import com.google.gson.reflect.TypeToken;

import de.calbezo.app.community.chat.objects.SocketChatMessage;

import java.util.List;

// Captures the generic List<SocketChatMessage> type for Gson
class ChatHistoryTypeToken extends TypeToken<List<SocketChatMessage>> {
    final SocketChatService service;

    ChatHistoryTypeToken(SocketChatService service) {
        this.service = service;
    }
}
