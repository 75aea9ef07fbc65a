package de.calbezo.flavours;

import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;

import de.calbezo.app.AppHost;
import de.calbezo.app.R;
import de.calbezo.app.details.MyBonusDealDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.posts.MyBonusDealsList;
import de.calbezo.app.posts.PostsUi;
import de.calbezo.app.WithApiServer;

/** MONSTER_DEALZ (flavour 3): start, and J20 my bonus deals from the partner host (token checked there), detail, personal link. */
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
		editText(ask.getWindow().getDecorView()).setText("Mail@Example.com");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil("personal link", () -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals("http://127.0.0.1:8480/site/out/bonus-501?duser=mail%40example.com", shadowOf(page).getNextStartedActivity().getDataString());
	}

	private static EditText editText(final View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			final EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
