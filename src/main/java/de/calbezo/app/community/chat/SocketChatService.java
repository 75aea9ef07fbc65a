/*
 * Wraps a Socket.IO chat connection and exposes its results as LiveData. The constructor registers
 * one listener per server event. connect(token) stores the token and opens the socket, and the
 * connect listener then sends that token as a login. Listeners run on socket threads and post the
 * connection state, a login flag and a newest-first message list. History replaces the list; new
 * chat messages and admin deletes each post a fresh copy of it, and both are ignored until history
 * has arrived.
 */
package de.calbezo.app.community.chat;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.gson.Gson;

import de.calbezo.app.community.chat.objects.AdminCommand;
import de.calbezo.app.community.chat.objects.DeleteMessageCommand;
import de.calbezo.app.community.chat.objects.SocketChatError;
import de.calbezo.app.community.chat.objects.SocketChatMessage;
import de.calbezo.app.community.chat.objects.SocketChatUser;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.SingleLiveEvent;
import de.calbezo.core.base.AppLogger;

import io.socket.engineio.client.EngineIOException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The ON_DESTROY cleanup only runs if an instance is added as an observer to a Lifecycle.
 */
public class SocketChatService implements LifecycleObserver {
    private static final String CHAT_MESSAGE_EVENT = "chat_message";
    private static final String HISTORY_EVENT = "history";
    private static final String LOGIN_EVENT = "login";
    private static final String GUEST_LOGIN_EVENT = "guest_login";
    private static final String ERROR_EVENT = "error";
    private static final String SYSTEM_MESSAGE_EVENT = "system_message";
    private static final String UNAUTHORIZED_EVENT = "unauthorized";
    private static final String ADMIN_EVENT = "admin";

    /**
     * isConnected treats both connected states alike; CONNECTED_HISTORY_LOADED is posted only by
     * the history handler.
     */
    public enum ConnectionState {
        DISCONNECTED,
        CONNECTED,
        CONNECTED_HISTORY_LOADED,
    }

    /**
     * Every listener uses postValue, so getValue reflects a change only after the main thread has
     * delivered it.
     */
    private MutableLiveData<ConnectionState> connectionState = new MutableLiveData<>();
    /**
     * Tracks login rather than the socket: it is reset to false on connect and on every failure,
     * and set true only by the login event.
     */
    private MutableLiveData<Boolean> connected = new MutableLiveData<>();
    /**
     * Newest message first; each update posts a new list instead of changing the posted one.
     */
    private MutableLiveData<ArrayList<SocketChatMessage>> messages = new MutableLiveData<>();
    /**
     * The list last posted to messages, read and replaced on the socket's event thread only. Each
     * change posts a new list, so the one that observers read is never changed.
     */
    private ArrayList<SocketChatMessage> postedMessages;
    /**
     * Fired once per message that sendMessage actually emits.
     */
    private SingleLiveEvent<Void> messageSentEvent = new SingleLiveEvent<>();

    private Emitter.Listener onConnectEvent = objects -> {
        AppLogger.logDebug("[SocketChatService] onConnectEvent");
        // Uses the token stored by connect(), which sets it before opening the socket. A reconnect
        // raises this event again and resends the same token.
        this.socket.emit(LOGIN_EVENT, this.jsonWebToken);
        connectionState.postValue(ConnectionState.CONNECTED);
        // False until the server answers with a login event.
        connected.postValue(false);
    };

    private Emitter.Listener onConnectErrorEvent = objects -> {
        // Assumes the payload is a Throwable; any other payload type would throw
        // ClassCastException here.
        AppLogger.logDebugWithMessage("[SocketChatService] onConnectErrorEvent", (Throwable) objects[0]);
        connectionState.postValue(ConnectionState.DISCONNECTED);
        connected.postValue(false);
    };

    private Emitter.Listener onConnectTimeoutEvent = objects -> {
        AppLogger.logDebug("[SocketChatService] onConnectTimeoutEvent");
        connectionState.postValue(ConnectionState.DISCONNECTED);
        connected.postValue(false);
    };

    private Emitter.Listener onDisconnectEvent = objects -> {
        AppLogger.logDebug("[SocketChatService] onDisconnectEvent");
        connectionState.postValue(ConnectionState.DISCONNECTED);
        connected.postValue(false);
    };

    private Emitter.Listener onHistoryEvent = objects -> {
        // Only an anonymous or subclassed TypeToken keeps the List element type at runtime.
        Type type = new ChatHistoryTypeToken(this).getType();
        // Gson builds an ArrayList for a List target by default, which the assignment to ArrayList
        // relies on.
        ArrayList<SocketChatMessage> socketChatMessages = this.gson.fromJson(objects[0].toString(), type);

        // The server sends the history oldest first; the list is kept newest first
        Collections.reverse(socketChatMessages);

        AppLogger.logDebug("[SocketChatService] onHistoryEvent");
        AppLogger.logDebug("[SocketChatService] message count: " + socketChatMessages.size());
        // A new history replaces any earlier list wholesale, including messages added since the
        // last history.
        postedMessages = socketChatMessages;
        messages.postValue(socketChatMessages);
        // Posted after the list, so an observer that reacts to this state finds messages already
        // queued.
        connectionState.postValue(ConnectionState.CONNECTED_HISTORY_LOADED);
    };

    private Emitter.Listener onLoginEvent = objects -> {
        // The parsed user is only logged; the flag below is the only state this event changes.
        SocketChatUser wpUser = this.gson.fromJson(objects[0].toString(), SocketChatUser.class);
        AppLogger.logDebug("[SocketChatService] onLoginEvent");
        AppLogger.logDebug("[SocketChatService] wpUser.username: " + wpUser.getUsername());
        AppLogger.logDebug("[SocketChatService] wpUser.userId: " + wpUser.getUserId());
        connected.postValue(true);
    };

    private Emitter.Listener onGuestLoginEvent = objects -> {
        SocketChatUser guestUser = this.gson.fromJson(objects[0].toString(), SocketChatUser.class);
        AppLogger.logDebug("[SocketChatService] onGuestLoginEvent");
        AppLogger.logDebug("[SocketChatService] guestUser.username: " + guestUser.getUsername());
        AppLogger.logDebug("[SocketChatService] guestUser.userId: " + guestUser.getUserId());
    };

    private Emitter.Listener onErrorEvent = objects -> {
        // Assumes an EngineIOException payload; anything else throws ClassCastException.
        EngineIOException tExp = (EngineIOException) objects[0];
        AppLogger.logErrorWithMessage("[SocketChatService] onError", tExp);
    };

    private Emitter.Listener onSystemMessageEvent = objects -> {
        String message = (String) objects[0];
        AppLogger.logDebug("[SocketChatService] onSystemMessageEvent");
        AppLogger.logDebug("[SocketChatService] message: " + message);
    };

    private Emitter.Listener onUnauthorizedEvent = objects -> {
        // Unauthorized replies are only logged; neither connection state nor the login flag
        // changes.
        SocketChatError error = this.gson.fromJson(objects[0].toString(), SocketChatError.class);
        AppLogger.logDebug("[SocketChatService] onUnauthorizedEvent");
        AppLogger.logDebug("[SocketChatService] message: " + error.getMessage());
        AppLogger.logDebug("[SocketChatService] code: " + error.getCode());
    };

    private Emitter.Listener onAdminEvent = objects -> {
        // Parsed through the JsonAdapter on AdminCommand, whose deserializer picks the runtime
        // class of the data payload.
        AdminCommand adminCommand = this.gson.fromJson(objects[0].toString(), AdminCommand.class);
        AppLogger.logDebug("[SocketChatService] onAdminEvent");
        AppLogger.logDebug("[SocketChatService] type: " + adminCommand.getType());
        AppLogger.logDebug("[SocketChatService] toString: " + adminCommand.toString());
        // Delete is the only admin command acted on; every other type is just logged.
        if (adminCommand.getData() instanceof DeleteMessageCommand) {
            long messageIdToDelete = ((DeleteMessageCommand) adminCommand.getData()).getMessageId();
            // An id of 0 is ignored, which is also the value of a long field that Gson never set.
            if (messageIdToDelete == 0) {
                return;
            }

            SocketChatMessage socketChatMessage = null;

            // Null until history arrives, so deletes before that are dropped.
            ArrayList<SocketChatMessage> copyList = postedMessages;
            if (copyList == null || copyList.isEmpty()) {
                return;
            }

            // Stops at the first message whose id matches.
            for (SocketChatMessage message : copyList) {
                if (message.getId() == messageIdToDelete) {
                    socketChatMessage = message;
                    break;
                }
            }

            if (socketChatMessage != null) {
                // Copies before removing, so observers holding the old list never see it change.
                // For example, deleting id 4 from [5,4,3] posts a new [5,3], while the old list
                // stays [5,4,3].
                copyList = new ArrayList<>(copyList);
                // remove(Object) uses equals, and equals includes the id, so the first equal
                // element is the match found above.
                copyList.remove(socketChatMessage);
                postedMessages = copyList;
                messages.postValue(copyList);
            }
        }
    };

    private Emitter.Listener onChatMessageEvent = objects -> {
        SocketChatMessage msg = this.gson.fromJson(objects[0].toString(), SocketChatMessage.class);
        AppLogger.logDebug("[SocketChatService] onChatMessageEvent");
        AppLogger.logDebug("[SocketChatService] Message: " + msg);

        // While no history has arrived, the incoming message is dropped.
        ArrayList<SocketChatMessage> copyList = postedMessages;

        // Null means no history yet, in which case the message is not stored anywhere.
        if (copyList != null) {
            copyList = new ArrayList<>(copyList);
            // Inserting at index 0 keeps the list newest first: 4 added to [3,2,1] gives
            // [4,3,2,1].
            copyList.add(0, msg);
            postedMessages = copyList;
            messages.postValue(copyList);
        }
    };

    private Gson gson;
    private Socket socket;
    /**
     * Kept after connect so the connect listener can send it on every later reconnect as well.
     */
    private String jsonWebToken;

    /**
     * IO.socket only parses the URL and throws URISyntaxException if it is malformed. It does not
     * connect, so every listener is registered before any event can fire.
     */
    public SocketChatService(String chatUrl) throws URISyntaxException {
        this.gson = new Gson();

        socket = IO.socket(chatUrl);
        socket.on("connect", this.onConnectEvent);
        socket.on("connect_error", this.onConnectErrorEvent);
        socket.on("disconnect", this.onDisconnectEvent);
        socket.on("connect_timeout", this.onConnectTimeoutEvent);
        socket.on("history", this.onHistoryEvent);
        socket.on(LOGIN_EVENT, this.onLoginEvent);
        socket.on(GUEST_LOGIN_EVENT, this.onGuestLoginEvent);
        socket.on(CHAT_MESSAGE_EVENT, this.onChatMessageEvent);
        socket.on("error", this.onErrorEvent);
        socket.on(SYSTEM_MESSAGE_EVENT, this.onSystemMessageEvent);
        socket.on(UNAUTHORIZED_EVENT, this.onUnauthorizedEvent);
        socket.on(ADMIN_EVENT, this.onAdminEvent);
    }

    /**
     * off() needs the same listener instances that on() received, which is why they are held in
     * fields. Afterwards no listener remains, so a later connect would update nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        AppLogger.logDebug("[SocketChatService] OnDestroy...");
        socket.off("connect", onConnectEvent);
        socket.off("disconnect", onDisconnectEvent);
        socket.off("connect_error", onConnectErrorEvent);
        socket.off("connect_timeout", onConnectTimeoutEvent);
        socket.off("history", onHistoryEvent);
        socket.off(LOGIN_EVENT, onLoginEvent);
        socket.off(GUEST_LOGIN_EVENT, onGuestLoginEvent);
        socket.off(CHAT_MESSAGE_EVENT, onChatMessageEvent);
        socket.off(ADMIN_EVENT, onAdminEvent);
        socket.off("error", onErrorEvent);
        socket.off(SYSTEM_MESSAGE_EVENT, onSystemMessageEvent);
        socket.off(UNAUTHORIZED_EVENT, onUnauthorizedEvent);
        socket.disconnect();
    }

    public LiveData<ConnectionState> getConnectionState() {
        return connectionState;
    }

    /**
     * Reads the last delivered state, so it is false before any event (null) and may lag just
     * after one.
     */
    public boolean isConnected() {
        ConnectionState connectionState = this.connectionState.getValue();
        return connectionState == ConnectionState.CONNECTED || connectionState == ConnectionState.CONNECTED_HISTORY_LOADED;
    }

    public LiveData<Boolean> getConnected() {
        return connected;
    }

    /**
     * The token must be stored before socket.connect(), because the connect listener reads it on
     * another thread.
     */
    public void connect(String jsonWebToken) {
        AppLogger.logDebug("[SocketChatService] connecting...");
        AppLogger.logDebug("[SocketChatService] jsonWebToken: " + (jsonWebToken != null ? "<redacted>" : "null"));
        this.jsonWebToken = jsonWebToken;
        socket.connect();
    }

    /**
     * Sends nothing when disconnected and never adds the text to the local list, which grows only
     * through the history and chat_message handlers.
     */
    public void sendMessage(String message) {
        if (!isConnected()) {
            return;
        }

        AppLogger.logDebug("[SocketChatService] emitting chat_message event...");
        AppLogger.logDebug("[SocketChatService] Sending " + message);
        socket.emit(CHAT_MESSAGE_EVENT, message);
        Action.CHAT_SENT.track();
        messageSentEvent.sendEvent();
    }

    public LiveData<ArrayList<SocketChatMessage>> getMessages() {
        return messages;
    }

    /**
     * Unlike destroy, this keeps all listeners, so connect can be called again. The disconnect
     * listener then posts DISCONNECTED.
     */
    public void disconnect() {
        AppLogger.logDebug("[SocketChatService] disconnect...");
        socket.disconnect();
    }

    public SingleLiveEvent<Void> getMessageSentEvent() {
        return messageSentEvent;
    }
}
