// Stand-in for the app's live-chat server (socket.io v2 / Engine.IO v3, path /socket.io, default
// namespace), for local runs and tests. Messages are kept in memory; chat tokens are checked with
// the stand-in API server. Built on netty-socketio 1.7.x.
package stubs.chat;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stubs.api.ApiServer;

public final class ChatServer {
    /** One chat message, serialized with the JSON names the app reads (SocketChatMessage). */
    public static final class Message {
        public long id, user_id, wp_user_id;
        public String text, avatar_url, username, profile_url;
        public boolean is_admin, highlighted, is_logged_in;
        /** ISO-8601 in UTC, e.g. 2024-05-01T12:34:56Z. */
        public String created_at;
    }

    /** Kept messages, oldest first (the order of the history event). */
    public final List<Message> messages = new CopyOnWriteArrayList<>();

    private static final String USER_ID = "userId", USERNAME = "username";
    private final AtomicLong nextId = new AtomicLong(1);
    private final SocketIOServer server;
    private final int port;

    /** args: [port (default 8481)] [bind address (default loopback)]. */
    public static void main(String[] args) {
        ChatServer s = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 8481, args.length > 1 ? args[1] : "127.0.0.1");
        System.err.println("stand-in chat server on http://127.0.0.1:" + s.port() + " (socket.io path /socket.io)");
    }

    /** Starts on the loopback address; port 0 picks a free port (see port()). */
    public static ChatServer start(int port) {
        return new ChatServer(port, "127.0.0.1");
    }

    private ChatServer(int port, String bindHost) {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname(bindHost);
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);

        // Every (re)connect gets the whole history; the app then emits login with its chat token.
        server.addConnectListener(client -> client.sendEvent("history", new ArrayList<>(messages)));
        server.addEventListener("login", String.class, (client, token, ack) -> login(client, token));
        server.addEventListener("chat_message", String.class, (client, text, ack) -> {
            Long userId = client.get(USER_ID);
            if (userId == null || userId <= 0) {
                client.sendEvent("unauthorized", error(userId == null ? 401 : 403, userId == null ? "Not logged in" : "Guests cannot write"));
            } else if (text != null && !text.trim().isEmpty()) {
                post(userId, client.get(USERNAME), text.trim());
            }
        });
        server.start();
    }

    private void login(SocketIOClient client, String token) {
        String name = ApiServer.userForChatToken(token);
        if (name == null) {
            client.del(USER_ID);
            client.sendEvent("unauthorized", error(401, "Invalid chat token"));
            return;
        }
        long userId = ApiServer.userIdForChatToken(token);
        client.set(USER_ID, userId);
        client.set(USERNAME, name);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("user_id", userId);
        user.put("username", name);
        client.sendEvent(userId == 0 ? "guest_login" : "login", user);
        client.sendEvent("system_message", userId == 0 ? "Log in to write in the chat." : "Welcome to the chat, " + name + "!");
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put("message", message);
        return e;
    }

    /** Keeps a message from the given user and sends it to every client, the sender included. */
    public Message post(long userId, String username, String text) {
        Message m = new Message();
        m.id = nextId.getAndIncrement();
        m.user_id = m.wp_user_id = userId;
        m.username = username;
        m.text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        m.is_logged_in = true;
        m.created_at = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        messages.add(m);
        server.getBroadcastOperations().sendEvent("chat_message", m);
        return m;
    }

    /** Admin action: removes a kept message and tells every client (admin delete_message). */
    public boolean deleteMessage(long id) {
        if (!messages.removeIf(m -> m.id == id)) return false;
        Map<String, Object> command = new LinkedHashMap<>();
        command.put("type", "delete_message");
        command.put("data", id);
        server.getBroadcastOperations().sendEvent("admin", command);
        return true;
    }

    /** Sends a system_message (a plain string) to every client. */
    public void systemMessage(String text) {
        server.getBroadcastOperations().sendEvent("system_message", text);
    }

    public int port() { return port; }

    public void stop() {
        server.stop();
    }
}
