/*
 * Runs the live chat page. It builds a SocketChatService from the current country's chat url and
 * binds the service's LiveData to the message list, input state and overlays, and it handles
 * sending and mentions. Connecting needs a chat JWT, taken from AccountManager or fetched from the
 * repository with the refresh token on a background thread. Login and logout clear the stored
 * token and disconnect, and login then reconnects with a fresh token.
 */
package de.calbezo.app.community.chat;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutResources;
import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.chat.objects.SocketChatMessage;
import de.calbezo.app.community.chat.utils.MentionUtils;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.KeyboardUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.URISyntaxException;

public class SocketChat extends ScreenFragment implements SocketChatAdapter.Callbacks {
    private View loadingView;
    private EditText messageInput;
    private AppCompatImageView sendButton;

    private View errorOverlay;
    private TextView errorSubtitle;

    private SocketChatService chatService;

    /**
     * Holds pending token requests; cleared in onDestroy so their callbacks stop once the fragment
     * is destroyed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected int getLayoutRes() {
        return LayoutResources.fragment_socket_chat;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
        applyTextStyles(messageInput);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Not forced, so this connects only when the service is not already connected.
        connect(false, false);
    }

    @Override
    protected void initViews(View root) {
        loadingView = root.findViewById(ResourceIds.fl_loading);
        messageInput = root.findViewById(ResourceIds.etMessage);
        sendButton = root.findViewById(ResourceIds.bSubmit);

        errorOverlay = root.findViewById(ResourceIds.llErrorOverlay);
        errorSubtitle = root.findViewById(ResourceIds.tvErrorSubHeading);

        RecyclerView recyclerView = root.findViewById(ResourceIds.rv_chat_messages);
        SocketChatAdapter adapter = new SocketChatAdapter(recyclerView, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        try {
            String uri = CountryManager.getCurrentCountry().getUrls().chat;
            chatService = new SocketChatService(uri);
        } catch (URISyntaxException e) {
            AppLogger.logErrorWithMessage("[SocketChat] Invalid server url", e);
        }
        // The service follows the view lifecycle rather than the fragment's, matching the
        // observers below.
        getViewLifecycleOwner().getLifecycle().addObserver(chatService);

        // Observers are scoped to the view lifecycle so they stop when the view is destroyed.
        chatService.getConnectionState().observe(getViewLifecycleOwner(), this::onConnectionStateChanged);
        chatService.getConnected().observe(getViewLifecycleOwner(), this::setInputEnabled);
        chatService.getMessages().observe(getViewLifecycleOwner(), adapter::updateMessages);
        // The input is cleared on the service's sent event, not in sendMessage.
        chatService.getMessageSentEvent().observe(getViewLifecycleOwner(), t -> messageInput.setText(""));

        // Retry forces a reconnect and discards the stored token, so a new JWT is always
        // requested.
        root.findViewById(ResourceIds.bRetry).setOnClickListener(v -> connect(true, true));
        sendButton.setOnClickListener(v -> sendMessage());
        // Handles the keyboard's send action; other editor actions fall through to default
        // handling.
        messageInput.setOnEditorActionListener((v, id, e) -> {
            if (id == EditorInfo.IME_ACTION_SEND) {
                sendMessage();
                return true;
            }
            return false;
        });
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        if (event == AppEvent.LOGIN) {
            // Clearing the token makes connect fetch a new JWT for the newly logged-in user, and
            // force reconnects whatever the current state.
            AccountManager.setChatJwtToken(null);
            AppLogger.logDebug("[SocketChat] Logged in …");
            chatService.disconnect();
            connect(true, false);
        } else if (event == AppEvent.LOGOUT) {
            AccountManager.setChatJwtToken(null);
            // No reconnect happens here; the next resume or retry finds no token and requests a
            // new one.
            chatService.disconnect();
        } else {
            super.handleEvent(event, intent);
        }
    }

    private void setInputEnabled(Boolean connected) {
        // While disconnected, the send button is disabled and touches on the input are
        // intercepted.
        sendButton.setEnabled(connected);
        if (connected) {
            messageInput.setHint(AppInfo.getResources().getString(StringResources.chat_as,
                    AccountManager.getUsername()));
            // Returning false lets touches reach the EditText normally and replaces the guest
            // listener.
            messageInput.setOnTouchListener((v, event) -> false);
        } else {
            messageInput.setHint(StringResources.chat_message_hint_guest);
            // Consuming the touch keeps the input from handling it; performClick is called because
            // the listener swallows the event.
            messageInput.setOnTouchListener((v, event) -> {
                showMessageRes(StringResources.app_error_chat_as_guest);
                getToolbarActivity().showFragmentOnce(DialogScreen.LOGIN.createDialog());
                messageInput.performClick();
                return true;
            });
        }
    }

    private void onConnectionStateChanged(
            SocketChatService.ConnectionState connectionState) {
        // Loading stays visible after CONNECTED until the history has loaded; any other state
        // changes nothing.
        if (connectionState == SocketChatService.ConnectionState.DISCONNECTED) {
            showError(ErrorSource.DISCONNECT);
        } else if (connectionState == SocketChatService.ConnectionState.CONNECTED) {
            hideErrorOverlay();
        } else if (connectionState == SocketChatService.ConnectionState.CONNECTED_HISTORY_LOADED) {
            hideLoading();
        }
    }

    private void connect(boolean force, boolean invalidateJwt) {
        // Example: on resume with a live connection this returns at once, while retry and login
        // pass force and always reconnect.
        if (!chatService.isConnected() || force) {
            hideErrorOverlay();
            showLoading();
            // Get the stored jwt or get a new one
            String jwt = AccountManager.getChatJwtToken();
            // A stored token is reused unless it is empty or invalidation is requested.
            if (TextUtils.isEmpty(jwt) || invalidateJwt) {
                // The request runs on the io scheduler and delivers on the main thread, where the
                // callbacks touch views.
                Single<String> request = Repository.getInstance(requireContext())
                        .getChatToken(AccountManager.getRefreshToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                DisposableSingleObserver<String> observer = new DisposableSingleObserver<String>() {
                    @Override
                    public void onSuccess(String jwt) {
                        AccountManager.setChatJwtToken(jwt);
                        chatService.connect(jwt);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request drops the stored token so the next attempt fetches a
                        // new one.
                        AccountManager.setChatJwtToken(null);
                        AppLogger.logErrorThrowable(e);
                        hideLoading();
                        showError(ErrorSource.JWT_REQUEST);
                    }
                };
                request.subscribe(observer);
                // Tracked so onDestroy can dispose it if the request is still running.
                disposables.add((Disposable) observer);
            } else {
                chatService.connect(jwt);
            }
        }
    }

    /**
     * Opens the author's profile: a LOAD_DETAILS event carries wpUserId under "item", with "text"
     * set to "chat". Messages whose wpUserId is not positive are ignored.
     */
    @Override
    public void b(SocketChatMessage message) {
        AppLogger.logDebug("[SocketChat] onProfileImageSelected...");
        // consistency check
        if(message.getWpUserId() <= 0) {
            return;
        }
        Intent intent = new Intent()
                .putExtra("text", "chat");
        intent.putExtra("item", message.getWpUserId());
        dispatchEvent(AppEvent.LOAD_DETAILS, intent);
    }

    /**
     * Toggles the tapped author's mention in the input through MentionUtils, moves the cursor to
     * the end and toggles the keyboard.
     */
    @Override
    public void a(SocketChatMessage message) {
        AppLogger.logDebug("[SocketChat] onChatMessageSelected...");
        // Only an explicit false blocks this; a null value before the first connection state still
        // lets the mention through.
        if (Boolean.FALSE.equals(chatService.getConnected().getValue())) {
            // Prevent showing the keyboard when the message input is disabled
            return;
        }
        String userName = message.getUsername();
        String text = messageInput.getText().toString();
        String withName = MentionUtils.toggleMention(userName, text);
        messageInput.setText(withName);
        messageInput.setSelection(withName.length());
        KeyboardUtil.toggleKeyboard(getActivity(), messageInput);
    }

    @Override
    public IScreen getScreen() {
        return Screen.PAGE_SOCKET_CHAT;
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void showError(ErrorSource source) {
        errorSubtitle.setText(getString(StringResources.chat_error_status_tpl, source.getTextAsString()));
        errorOverlay.setVisibility(View.VISIBLE);
    }

    private void hideErrorOverlay() {
        errorOverlay.setVisibility(View.GONE);
    }

    private void sendMessage() {
        String text = messageInput.getText().toString();
        // Example: text that MentionUtils treats as an empty mention gets the no-message style for
        // 5000 ms before the normal styles return, and nothing is sent.
        if (MentionUtils.isEmptyMention(text)) {
            setTextStyle(messageInput, StringResources.app_error_no_message);
            new Handler().postDelayed(() -> applyTextStyles(messageInput),
                    5000L);
            return;
        }
        // Trimmed text is sent, and the field is cleared later by the sent event.
        chatService.sendMessage(text.trim());
    }

    @Override
    public String getTrackingName() {
        return null;
    }

    /**
     * Each error source maps to a string resource, which is resolved when the overlay is shown.
     */
    private enum ErrorSource {
        JWT_REQUEST(StringResources.chat_error_jwt_request),
        DISCONNECT(StringResources.chat_error_disconnected);

        private int text;

        ErrorSource(int resId) {
            this.text = resId;
        }

        public int getText() {
            return text;
        }

        public String getTextAsString() {
            return AppInfo.getResources().getString(getText());
        }
    }
}
