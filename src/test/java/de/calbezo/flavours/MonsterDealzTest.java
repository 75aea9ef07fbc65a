/*
 * Holds two tests, each starting MainActivity as a returning user. The first opens bonus deals
 * from the drawer and checks the detail intent for post 501. It builds MyBonusDealDetailActivity,
 * taps its call-to-action and types a mixed-case e-mail, expecting a personal out link. The second
 * comments as a guest. A bad name and e-mail keep the dialog open with two errors, a taken name
 * gives a toast and a one-field dialog, and the accepted name reaches the server. editTexts and
 * dialogFields find a dialog's inputs by walking its views.
 */
package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.details.PostDetailsTest;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.MyBonusDealsList;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.app.WithApiServer;

/** MONSTER_DEALZ (flavour 3): start, my bonus deals from the partner host (token checked there), detail, personal link; comments as a guest. */
@RunWith(RobolectricTestRunner.class)
public class MonsterDealzTest extends WithApiServer {
	@Test
	public void myBonusDealsListDetailAndPersonalLink() {
		final MainActivity activity = FlavourHost.start(null, null);
		AppHost.waitUntil("deals", () -> AppHost.visibleTexts(activity).contains("My bonus deals"));
		((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menu_my_bonus_deals, 0);
		AppHost.waitUntil("my bonus deals tab", () -> PostsUi.shown(activity, MyBonusDealsList.class) != null);
		PostsUi.row(PostsUi.shown(activity, MyBonusDealsList.class), "Bank account bonus").performClick();
		AppHost.waitUntil("detail", () -> shadowOf(activity).peekNextStartedActivity() != null);
		final Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyBonusDealDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(501, detail.getLongExtra("item", 0));

		final MyBonusDealDetailActivity page = Robolectric.buildActivity(MyBonusDealDetailActivity.class, detail).setup().get();
		AppHost.waitUntil("bonus page", () -> AppHost.visibleTexts(page).containsAll(Arrays.asList("Bonus deals disclaimer", "Open bonus deal")));
		page.findViewById(R.id.bCta).performClick();
		final AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The e-mail goes into the first EditText found depth-first in the dialog's window.
		editTexts(ask.getWindow().getDecorView(), new ArrayList<>()).get(0).setText("Mail@Example.com");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("personal link", () -> shadowOf(page).peekNextStartedActivity() != null);
		// The address arrives lower-cased with @ encoded as %40, so the link is built from the
		// normalised address.
		assertEquals("http://127.0.0.1:8480/site/out/bonus-501?duser=mail%40example.com", shadowOf(page).getNextStartedActivity().getDataString());
	}

	/**
	 * Walks depth-first, parent before children. For a view that is not a ViewGroup, the loop
	 * condition fails at once. Matches are appended to the caller's list, which is returned.
	 */
	private static List<EditText> editTexts(final View view, final List<EditText> found) {
		if (view instanceof EditText) {
			found.add((EditText) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			editTexts(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	private static List<EditText> dialogFields() {
		// Waits for a dialog that is showing, so a dialog dismissed in an earlier step fails the
		// wait.
		AppHost.waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return editTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
	}

	/** Where guests may comment: the dialog asks for name and e-mail, checks both, and asks again for a name that is registered. */
	@Test
	public void guestCommentAsksForNameAndEmail() {
		final MainActivity main = FlavourHost.start(null, null);
		final PostDetailActivity detail = PostDetailsTest.openDeal(main, "Robot vacuum with mop");
		detail.findViewById(R.id.bottomSheetPeek).performClick();
		((EditText) detail.findViewById(R.id.etComment)).setText("Works on carpets too");
		detail.findViewById(R.id.bSubmit).performClick();
		List<EditText> fields = dialogFields();
		fields.get(0).setText("ab");
		fields.get(1).setText("no-mail");
		final AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button leaves the dialog open when a field is invalid.
		assertTrue(ask.isShowing());
		// The two-character name ab triggers the too-short error and no-mail triggers the
		// invalid-email error. Both errors show inside the dialog.
		assertTrue(AppHost.visibleTexts(ask).containsAll(Arrays.asList(main.getString(R.string.app_error_query_too_short), main.getString(R.string.app_error_invalid_email))));

		fields.get(0).setText("tester");
		fields.get(1).setText("guest@example.com");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second dialog is a new object, so comparing identity against ask tells it apart from
		// the first.
		AppHost.waitUntil("asked for another name", () -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(main.getString(R.string.error_user_username_already_exists), ShadowToast.getTextOfLatestToast());
		// fields still points at the first dialog's inputs, so they are looked up again in the new
		// dialog.
		fields = dialogFields();
		assertEquals(1, fields.size());
		fields.get(0).setText("Gus");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server's record must carry the e-mail from the first dialog under _email, together
		// with the name from the second.
		AppHost.waitUntil("guest comment on the server", () -> api.commentsOf(102).stream().anyMatch(c -> c.get("content").getAsString().equals("Works on carpets too")
				&& c.get("author").getAsString().equals("Gus") && c.get("_email").getAsString().equals("guest@example.com")));
	}
}
