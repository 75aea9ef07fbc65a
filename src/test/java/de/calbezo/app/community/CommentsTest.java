/*
 * Robolectric tests that drive the post detail's comment sheet through its views, against the fake
 * API server inherited from WithApiServer. Tests add comments to api.comments and then check two
 * things: what the screen shows, and what the server has stored through api.commentsOf. Every test
 * reaches the detail screen through openDeal. openDeal finds the start screen's deal list with
 * listWith, scrolls until the wanted title shows, clicks its row and builds the detail activity
 * from the intent that the click recorded. Waits go through AppHost.waitUntil, and texts are
 * matched with AppHost.visibleTexts, so a step passes only once its text is actually on screen.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;


import app.resources.ResourceIds;
import app.resources.StringResources;
import de.calbezo.app.AppHost;
import de.calbezo.app.WithApiServer;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.app.community.chat.SocketChat;
import de.calbezo.app.details.PortraitPostDetailActivity;
import de.calbezo.app.main.MainActivity;

/** Comment thread, writing a comment or reply, comments sheet and action button of the post detail. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends WithApiServer {

	/**
	 * Calls CommunityTest.freshStart before every test, so each test body begins from the state
	 * that call sets up.
	 */
	@Before
	public void onboarded() { CommunityTest.freshStart(); }

	/** The shown list holding a row with the text. */
	static RecyclerView listWith(final View root, final String text) {
		// The wait only reports whether a match exists, so the list is searched a second time to
		// return it.
		AppHost.waitUntil("list with " + text, () -> listOrNull(root, text) != null);
		return listOrNull(root, text);
	}

	/**
	 * Depth-first search in child order, returning the first visible RecyclerView whose visible
	 * texts include the text, or null.
	 */
	private static RecyclerView listOrNull(final View view, final String text) {
		// A view that is INVISIBLE or GONE is dropped together with its whole subtree, so a list
		// inside a hidden container never matches.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A matching RecyclerView is returned without searching its children, so the outermost
		// matching list wins over a nested one.
		if (view instanceof RecyclerView && AppHost.visibleTexts(view).contains(text)) {
			return (RecyclerView) view;
		}
		// The loop condition repeats the instanceof test on every pass, so a leaf view runs no
		// passes and the method falls through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final RecyclerView found = listOrNull(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens a deal of the start screen's list, as the user does. */
	static ActivityController<PortraitPostDetailActivity> openDeal(final MainActivity main, final String title) {
		// The deal list is found through a title it shows from the start, so finding the list does
		// not depend on which deal is wanted.
		final RecyclerView deals = listWith(main.getWindow().getDecorView(), "Robot vacuum with mop");
		// Each polling pass scrolls 100 pixels further down until the title is visible; on the
		// pass that sees it, the scroll is by 0 and the wait ends.
		AppHost.waitUntil("scrolled to " + title, () -> {
			final boolean shown = AppHost.visibleTexts(deals).contains(title);
			deals.scrollBy(0, shown ? 0 : 100);
			return shown;
		});
		// The click does not open a running activity; Robolectric only records the intent it
		// started.
		CommunityTest.row(deals, title).performClick();
		// peekNextStartedActivity leaves the intent in the queue, so the next line can take it
		// with getNextStartedActivity.
		AppHost.waitUntil("detail started", () -> shadowOf(main).peekNextStartedActivity() != null);
		final Intent detail = shadowOf(main).getNextStartedActivity();
		// setup takes the new activity through create, start and resume with the recorded intent,
		// so it shows the deal that was clicked.
		return Robolectric.buildActivity(PortraitPostDetailActivity.class, detail).setup();
	}

	/** 15 more comments on the headphones deal, 17 top-level ones in all (one page is 15). */
	private static void thread() {
		for (int i = 1; i <= 15; i++) {
			// deepCopy lets each copy change its id and content without touching comment 1001; all
			// other fields, created_at included, stay equal to those of 1001.
			final JsonObject comment = api.comments.get(1001L).deepCopy();
			// The ids run from 5001 to 5015 and the contents from "Comment 1" to "Comment 15".
			comment.addProperty("id", 5000 + i);
			comment.addProperty("content", "Comment " + i);
			api.comments.put(5000L + i, comment);
		}
	}

	/** The text of the newest top-level comment of the headphones deal (the end of the thread). */
	private static String newestComment() {
		// Replies (entries with a parent) are left out. created_at is compared as a string, and
		// the larger id breaks a tie. For example, if the shared timestamp of the copies made by
		// thread() is the latest, the tie between them goes to id 5015, so the result is "Comment
		// 15".
		return api.commentsOf(101).stream().filter(c -> !c.has("parent"))
				.max(Comparator.comparing((JsonObject c) -> c.get("created_at").getAsString()).thenComparing(c -> c.get("id").getAsLong()))
				.get().get("content").getAsString();
	}

	@Test
	public void sheetShowsThreadWithRepliesAndActionButton() {
		// The extra comments are stored before the app launches, so they are on the server before
		// the detail screen loads the thread.
		thread();
		// launch(null) starts the app without logging anyone in; reading the thread is done as a
		// guest here.
		final Activity detail = openDeal(AppHost.launch(null).get(), "Wireless headphones for 39.99").get();
		final View sheet = detail.findViewById(ResourceIds.bottomSheet);
		PostsUi.tap(detail.findViewById(ResourceIds.bottomSheetPeek)); // the bar at the foot, below the deal button
		// The list inside the sheet is searched only after the behavior reports STATE_EXPANDED.
		AppHost.waitUntil("sheet open", () -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
		final RecyclerView thread = listWith(sheet, "Bought them, sound is fine.");
		// commentsOf(101) holds every comment of the deal, replies included, so the number the
		// sheet must show counts replies as well.
		assertTrue(AppHost.visibleTexts(sheet).contains(String.valueOf(api.commentsOf(101).size())));
		// a second answer comes in while the thread is shown: showing answers shows both, hiding them hides both and no other row
		final JsonObject answer = api.comments.get(1002L).deepCopy();
		// The copy of 1002 keeps 1002's parent and gets a new id and text, so it is a second
		// answer to the same comment.
		answer.addProperty("id", 1010);
		answer.addProperty("content", "Same here.");
		api.comments.put(1010L, answer);
		final View first = CommunityTest.row(thread, "Bought them, sound is fine.");
		// The row count before expanding is the baseline for the check of two added rows and for
		// the check after collapsing.
		final int rows = thread.getAdapter().getItemCount();
		first.findViewById(ResourceIds.bToggleAnswers).performClick();
		CommunityTest.row(thread, "Thanks, ordered too.");
		AppHost.waitUntil("both answers", () -> thread.getAdapter().getItemCount() == rows + 2);
		// The toggle label still reads "Hide 1 answer" while two answer rows show.
		AppHost.waitUntil("shown", () -> AppHost.visibleTexts(first).contains("Hide 1 answer"));
		first.findViewById(ResourceIds.bToggleAnswers).performClick();
		AppHost.waitUntil("collapsed", () -> !AppHost.visibleTexts(thread).contains("Thanks, ordered too."));
		// After collapsing, the count is back to the baseline, so exactly the answer rows were
		// removed and no top-level row went with them.
		assertEquals(rows, thread.getAdapter().getItemCount());
		// the end button loads the last page, the start button the first again
		sheet.findViewById(ResourceIds.bJumpScrollEnd).performClick();
		// The expected row text is computed from the server data, so the end button must bring in
		// the newest top-level comment.
		CommunityTest.row(thread, newestComment());
		final SwipeRefreshLayout refresh = sheet.findViewById(ResourceIds.srl);
		// The start button is pressed only after the refresh indicator stops, so it does not run
		// while the last page is still loading.
		AppHost.waitUntil("last page loaded", () -> !refresh.isRefreshing());
		sheet.findViewById(ResourceIds.bJumpScrollStart).performClick();
		CommunityTest.row(thread, "Bought them, sound is fine.");
		// After the sheet has been used, the deal's call-to-action button still reads "Open deal".
		assertEquals("Open deal", ((TextView) detail.findViewById(ResourceIds.bCta)).getText().toString());
	}

	@Test
	public void commentWithImageIsPostedAndDraftKept() {
		// This test logs in first, because a comment is sent as the tester user.
		final MainActivity main = ChatTest.loggedIn("tester", "secret123");
		final ActivityController<PortraitPostDetailActivity> controller = openDeal(main, "Wireless headphones for 39.99");
		Activity detail = controller.get();
		detail.findViewById(ResourceIds.bottomSheetPeek).performClick();
		listWith(detail.findViewById(ResourceIds.bottomSheet), "Bought them, sound is fine.");
		((EditText) detail.findViewById(ResourceIds.etComment)).setText("Draft about the sound");
		// The detail activity is destroyed with the draft typed but not sent.
		controller.pause().stop().destroy();
		// the user opens the deal again
		detail = Robolectric.buildActivity(detail.getClass(), detail.getIntent()).setup().get();
		final EditText input = detail.findViewById(ResourceIds.etComment);
		assertEquals("Draft about the sound", input.getText().toString());
		input.setText("Bass is weak, see photo");
		// the user picks a photo in the chooser the attach button starts
		detail.findViewById(ResourceIds.bAttachImage).performClick();
		// CommunityTest.pickPhoto answers the chooser that the attach button started.
		CommunityTest.pickPhoto(detail);
		detail.findViewById(ResourceIds.bSubmit).performClick();
		// Moves the main looper one second ahead, so tasks posted after the submit click with
		// delays up to one second run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The stored comment must have the typed content, and its JSON must mention comment_images
		// anywhere in its string form.
		AppHost.waitUntil("comment with image on the server", () -> api.commentsOf(101).stream().anyMatch(c ->
				c.get("content").getAsString().equals("Bass is weak, see photo") && c.toString().contains("comment_images")));
		AppHost.waitUntil("form reset", () -> input.getText().length() == 0);
		// Exactly one upload reached the server, so the image was sent once.
		assertEquals(1, api.uploads.size());
		// a reply to a comment goes under it, on the server and on screen, once the image is sent and the thread reloaded
		final View attach = detail.findViewById(ResourceIds.bAttachImage);
		final String attachLabel = detail.getString(StringResources.attach_image);
		// The attach button's content description returns to the attach_image label once the image
		// is sent; waiting on it makes sure the upload has finished before the reply starts.
		AppHost.waitUntil("image sent", () -> attachLabel.equals(String.valueOf(attach.getContentDescription())));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final SwipeRefreshLayout refresh = detail.findViewById(ResourceIds.srl);
		// The wait on the refresh indicator makes sure the thread has finished reloading before
		// the sheet is opened again.
		AppHost.waitUntil("thread reloaded", () -> !refresh.isRefreshing());
		detail.findViewById(ResourceIds.bottomSheetPeek).performClick();
		final RecyclerView thread = listWith(detail.findViewById(ResourceIds.bottomSheet), "Bought them, sound is fine.");
		// The reply button belongs to the row of "Price went up already?"; the reply to it must
		// later carry parent 1003.
		CommunityTest.row(thread, "Price went up already?").findViewById(ResourceIds.bReply).performClick();
		// Replying opens the reply box. The text still goes into the same EditText that was used
		// for the comment.
		assertTrue(detail.findViewById(ResourceIds.replyBox).isShown());
		input.setText("Agreed on the bass");
		detail.findViewById(ResourceIds.bSubmit).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The reply counts only if it is stored with the typed text and with parent 1003.
		AppHost.waitUntil("reply on the server", () -> api.commentsOf(101).stream().anyMatch(c ->
				c.get("content").getAsString().equals("Agreed on the bass") && c.has("parent") && c.get("parent").getAsLong() == 1003));
		// pulled to refresh, the thread counts the reply and shows it under its parent
		CommunityTest.fragment(((PortraitPostDetailActivity) detail).getSupportFragmentManager(), PostCommentsList.class).onRefresh();
		// the user opens the parent's answers (again, if a reload closed them) and scrolls it up until its answer shows
		AppHost.waitUntil("reply under its parent", () -> {
			// Each pass looks only at the rows currently laid out. If the parent row is not among
			// them, the pass returns false and the wait polls again.
			for (int i = 0; i < thread.getChildCount(); i++) {
				final List<String> texts = AppHost.visibleTexts(thread.getChildAt(i));
				if (texts.contains("Price went up already?")) {
					// "Show 1 answer" means the answers are collapsed. The click expands them, and
					// the pass returns false so a later pass checks the rows.
					if (texts.contains("Show 1 answer")) {
						thread.getChildAt(i).findViewById(ResourceIds.bToggleAnswers).performClick();
					} else if (texts.contains("Hide 1 answer") && i + 1 < thread.getChildCount()) {
						return AppHost.visibleTexts(thread.getChildAt(i + 1)).contains("Agreed on the bass");
					} else if (texts.contains("Hide 1 answer")) {
						// When the expanded parent is the last laid-out row, scrolling by its top
						// offset brings it to the top, so the answer below it gets laid out.
						thread.scrollBy(0, thread.getChildAt(i).getTop());
					}
					return false;
				}
			}
			return false;
		});
	}

	@Test
	public void commentWhoseImageIsRefusedStandsWithoutIt() throws Exception {
		// Logs in, so the comment itself is accepted and only its image can fail.
		final MainActivity main = ChatTest.loggedIn("tester", "secret123");
		final Activity detail = openDeal(main, "Wireless headphones for 39.99").get();
		detail.findViewById(ResourceIds.bottomSheetPeek).performClick();
		listWith(detail.findViewById(ResourceIds.bottomSheet), "Bought them, sound is fine.");
		((EditText) detail.findViewById(ResourceIds.etComment)).setText("Photo did not make it");
		// the attached photo comes out empty, which the server refuses once the comment is created
		detail.findViewById(ResourceIds.bAttachImage).performClick();
		CommunityTest.pickPhoto(detail);
		// Every .png in the activity's files directory is truncated to zero bytes, so the photo
		// sent with the comment is empty.
		for (final File attached : detail.getFilesDir().listFiles((dir, name) -> name.endsWith(".png"))) {
			Files.write(attached.toPath(), new byte[0]);
		}
		detail.findViewById(ResourceIds.bSubmit).performClick();
		// Runs the main-looper tasks posted within one second of the submit click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final String refused = detail.getString(StringResources.app_error_comment_image_create);
		// The latest toast must be the comment-image error string.
		AppHost.waitUntil("upload refused", () -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Exactly one comment has this text: the refused image neither blocked the comment nor
		// made it be sent twice.
		assertEquals(1, api.commentsOf(101).stream().filter(c -> c.get("content").getAsString().equals("Photo did not make it")).count());
		// The attach button's description is back to the attach_image label after the refusal.
		assertEquals(detail.getString(StringResources.attach_image), String.valueOf(detail.findViewById(ResourceIds.bAttachImage).getContentDescription()));
	}

	@Test
	public void guestsMayNotCommentOrWriteInTheChat() {
		// The server's comment count before the attempt; it must be unchanged at the end.
		final int comments = api.commentsOf(101).size();
		final MainActivity main = AppHost.launch(null).get();
		final Activity detail = openDeal(main, "Wireless headphones for 39.99").get();
		detail.findViewById(ResourceIds.bottomSheetPeek).performClick();
		listWith(detail.findViewById(ResourceIds.bottomSheet), "Bought them, sound is fine.");
		((EditText) detail.findViewById(ResourceIds.etComment)).setText("Anonymous opinion");
		detail.findViewById(ResourceIds.bSubmit).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Submitting as a guest shows the guest-commenting error toast.
		assertEquals(detail.getString(StringResources.app_error_commenting_as_guest), ShadowToast.getTextOfLatestToast());
		// The login dialog is found through Robolectric's record of the latest dialog, which must
		// be showing.
		AppHost.waitUntil("login dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(comments, api.commentsOf(101).size());
		// the chat is read-only for a guest: touching the input asks for a login
		final SocketChat chat = CommunityTest.fragment(CommunityTest.community(main).getSupportFragmentManager(), SocketChat.class);
		final EditText input = chat.getView().findViewById(ResourceIds.etMessage);
		// The guest hint may be set after the fragment is shown, so it is waited for rather than
		// asserted at once.
		AppHost.waitUntil("guest hint", () -> main.getString(StringResources.chat_message_hint_guest).equals(String.valueOf(input.getHint())));
		// A single ACTION_DOWN at (1, 1) with meta state 0 is dispatched, with no matching
		// ACTION_UP, and that alone must produce the chat-as-guest toast.
		input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(main.getString(StringResources.app_error_chat_as_guest), ShadowToast.getTextOfLatestToast());
	}
}
