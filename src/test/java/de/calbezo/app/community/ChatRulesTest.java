/*
 * Pure checks of the chat's helper rules, run without any server. The mention rules decide whether
 * a draft may be sent and how tapping a message edits the draft; the diff callback turns two
 * message lists into RecyclerView updates.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.calbezo.app.community.chat.objects.SocketChatMessage;
import de.calbezo.app.community.chat.utils.ChatMessageDiffCallback;
import de.calbezo.app.community.chat.utils.MentionUtils;

/** Rules the live chat rests on: mentions in the draft and the diff of message lists. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

	@Test
	public void mentionsInTheDraft() {
		// a draft that is only a mention (or nothing) is not sent
		assertTrue(MentionUtils.isEmptyMention(null));
		assertTrue(MentionUtils.isEmptyMention("   "));
		assertTrue(MentionUtils.isEmptyMention("@anna "));
		assertFalse(MentionUtils.isEmptyMention("@anna hi"));
		assertFalse(MentionUtils.isEmptyMention("hi @anna"));
		// tapping a message toggles the mention of its author
		assertEquals("@anna ", MentionUtils.toggleMention("anna", null));
		assertEquals("@anna hi", MentionUtils.toggleMention("anna", "hi"));
		assertEquals("hi", MentionUtils.toggleMention("anna", "@anna hi"));
		assertEquals("hi there", MentionUtils.toggleMention("anna", "hi @anna there"));
		// A name containing a dot, mentioned twice, ends as a single "@a.b ".
		assertEquals("@a.b ", MentionUtils.toggleMention("a.b", "@a.b @a.b "));
		// A null author leaves the draft unchanged.
		assertEquals("hi", MentionUtils.toggleMention(null, "hi"));
	}

	/**
	 * Builds the message from JSON through Gson. The text is put in unescaped, so it must contain
	 * no quotes or backslashes.
	 */
	private static SocketChatMessage message(final long id, final String text) {
		return new Gson().fromJson("{\"id\":" + id + ",\"text\":\"" + text + "\",\"created_at\":\"2024-05-01T12:34:56Z\"}",
				SocketChatMessage.class);
	}

	@Test
	public void messageListDiff() {
		// Old list, newest first: ids 3, 2, 1.
		final List<SocketChatMessage> old = Arrays.asList(message(3, "c"), message(2, "b"), message(1, "a"));
		// newest first: 4 arrives, 2 is deleted by an admin, 1 is edited
		final List<SocketChatMessage> fresh = Arrays.asList(message(4, "d"), message(3, "c"), message(1, "a!"));
		final List<String> ops = new ArrayList<>();
		DiffUtil.calculateDiff(new ChatMessageDiffCallback(old, fresh)).dispatchUpdatesTo(new ListUpdateCallback() {
			@Override
			public void onInserted(final int position, final int count) {
				ops.add("insert " + position + "+" + count);
			}

			@Override
			public void onRemoved(final int position, final int count) {
				ops.add("remove " + position + "+" + count);
			}

			@Override
			public void onMoved(final int from, final int to) {
				ops.add("move " + from + ">" + to);
			}

			@Override
			public void onChanged(final int position, final int count, final Object payload) {
				ops.add("change " + position + "+" + count);
			}
		});
		// Updates come from the end of the list backwards, with each position valid at that step.
		// Id 1 sits at old index 2 with new text, giving change 2+1. Then id 2 at index 1 is
		// removed, and id 4 is inserted at 0. This result needs the callback to match messages by
		// id and to compare their text as content.
		assertEquals(Arrays.asList("change 2+1", "remove 1+1", "insert 0+1"), ops);
	}
}
