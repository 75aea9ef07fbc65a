/*
 * End-to-end live chat on the community screen, with a logged-in user and the chat server on port
 * 8481 next to the API server. The test posts from the server side, sends from the input field,
 * taps a message to mention its author and deletes a message on the server. Each step waits for
 * the list to show or lose a row.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ResourceIds;
import de.calbezo.app.AppHost;
import de.calbezo.app.WithApiServer;
import de.calbezo.app.community.chat.SocketChat;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.AccountManager;
import stubs.chat.ChatServer;

/** Live chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends WithApiServer {
	/**
	 * One chat server per class, on the port the app connects to. Messages kept in it carry over
	 * between tests.
	 */
	private static ChatServer chat;

	@BeforeClass
	public static void servers() {
		chat = ChatServer.start(8481);
	}

	@AfterClass
	public static void stop() {
		chat.stop();
	}

	@Before
	public void onboarded() { CommunityTest.freshStart(); }

	/** A user who logged in before (the account jobs test the login itself). */
	static MainActivity loggedIn(final String name, final String password) {
		final MainActivity activity = AppHost.launch(null).get();
		AccountManager.login(activity, false, null, name, password, null);
		AppHost.waitUntil("login", AccountManager::isLoggedIn);
		return activity;
	}

	@Test
	public void chatHistorySendReceiveDeleteAndMention() {
		// Posted before the screen opens, so it must arrive as history.
		chat.post(8, "Anna", "Morning all");
		final MainActivity activity = CommunityTest.community(loggedIn("tester", "secret123"));
		final SocketChat page = CommunityTest.fragment(activity.getSupportFragmentManager(), SocketChat.class);
		final RecyclerView list = page.getView().findViewById(ResourceIds.rv_chat_messages);
		final EditText input = page.getView().findViewById(ResourceIds.etMessage);
		CommunityTest.row(list, "Morning all");
		// The input hint names the user only after the chat connection has logged in. Sending
		// earlier would not be sent as Tester.
		AppHost.waitUntil("chat login", () -> input.getHint().toString().contains("Tester"));
		input.setText("Hello from the app");
		page.getView().findViewById(ResourceIds.bSubmit).performClick();
		CommunityTest.row(list, "Hello from the app");
		// Index 1 is the second message on the server, after Anna's history message.
		assertEquals("Tester", chat.messages.get(1).username);
		assertEquals("", input.getText().toString());
		chat.systemMessage("Chat rules apply");
		final ChatServer.Message received = chat.post(8, "Anna", "Hi Tester");
		CommunityTest.row(list, "Hi Tester").performClick();
		// Tapping Anna's message puts a mention of her into the empty draft.
		assertEquals("@Anna ", input.getText().toString());
		chat.deleteMessage(received.id);
		// A deletion sent by the server removes only that row; the earlier history row stays.
		AppHost.waitUntil("message deleted", () -> !AppHost.visibleTexts(list).contains("Hi Tester"));
		assertTrue(AppHost.visibleTexts(list).contains("Morning all"));
	}
}
