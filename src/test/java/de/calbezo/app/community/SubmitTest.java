/*
 * Fills in and submits the app's posting forms the way a user would, then checks the posts,
 * uploads and thumbnails the test API server recorded and that the form closes with its success
 * toast. Each test logs in through ChatTest.loggedIn after CommunityTest.freshStart has reset the
 * shared state. openForm presses the action button, and the form it opens depends on the screen
 * behind it: deals on the main screen, consultations in the community hub. Photos come either from
 * a picked file or from a camera app registered with the shadow package manager.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.resources.ResourceIds;
import app.resources.StringResources;
import de.calbezo.app.AppHost;
import de.calbezo.app.WithApiServer;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.base.Preferences;

/** Submit a deal, submit a consultation. */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest extends WithApiServer {

	@Before
	public void onboarded() { CommunityTest.freshStart(); }

	/**
	 * Waits for both the fragment and its view, because the fields are reachable only once the
	 * view exists. Every poll runs later() first, so the main clock moves on 300 ms per check and
	 * the form's reveal can finish.
	 */
	private static SubmitPost openForm(final MainActivity main, final Class<? extends SubmitPost> type) {
		main.findViewById(ResourceIds.actionButton).performClick();
		AppHost.waitUntil("form", () -> later() && CommunityTest.fragment(main.getSupportFragmentManager(), type) != null
				&& CommunityTest.fragment(main.getSupportFragmentManager(), type).getView() != null);
		return CommunityTest.fragment(main.getSupportFragmentManager(), type);
	}

	/** Lets the app's clock run on a bit (screen reveal animations, transition locks). */
	private static boolean later() {
		// idleFor advances the paused main looper's clock and runs every task due by then. It
		// returns true only so it can sit inside a waiting condition.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return true;
	}

	/**
	 * Sets the whole text in one step, as a paste would, rather than key by key.
	 */
	private static void type(final SubmitPost form, final int field, final String text) {
		((EditText) form.getView().findViewById(field)).setText(text);
	}

	/** Picks the category as the user does in the spinner. */
	private static void category(final SubmitPost form, final String title) {
		final Spinner spinner = form.getView().findViewById(ResourceIds.sCategories);
		// The categories are ready once the spinner holds more than its first entry.
		AppHost.waitUntil("categories", () -> spinner.getCount() > 1);
		// Matches by substring and does not stop at a hit, so when several titles contain the text
		// the last one is selected. With no match the selection stays as it was.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().contains(title)) {
				spinner.setSelection(i);
			}
		}
	}

	@Test
	public void dealWithPhotoFromTheActionButton() {
		final MainActivity main = ChatTest.loggedIn("tester", "secret123");
		final SubmitPost form = openForm(main, SubmitDeal.class);
		// Submitting the empty form is refused and marks the title field with the no-title error.
		form.getView().findViewById(ResourceIds.bSubmit).performClick();
		assertEquals(main.getString(StringResources.app_error_no_title), ((EditText) form.getView().findViewById(ResourceIds.etTitle)).getError().toString());
		type(form, ResourceIds.etTitle, "Desk fan 19 euro");
		type(form, ResourceIds.etDescription, "Quiet fan at the corner shop");
		type(form, ResourceIds.etUrl, "http://shop.example.com/fan");
		// A price with a decimal comma, which reaches the server as the number 19.9 in
		// meta_fields.
		type(form, ResourceIds.etPrice, "19,90");
		category(form, "Community home");
		form.getView().findViewById(ResourceIds.bSelectImage).performClick();
		// pickPhoto answers the chooser that the image button has just started.
		CommunityTest.pickPhoto(main);
		form.getView().findViewById(ResourceIds.bSubmit).performClick();
		// Both the post and its image upload must have reached the server before the created post
		// is read.
		AppHost.waitUntil("deal on the server", () -> !api.createdPosts.isEmpty() && !api.uploads.isEmpty());
		// The newest created id is the last element of createdPosts, and it is used as the key
		// into the server's posts.
		final JsonObject deal = api.posts.get(api.createdPosts.get(api.createdPosts.size() - 1));
		assertEquals("userdeal", deal.get("type").getAsString());
		assertEquals("[21]", deal.get("categories").toString());
		assertEquals("{\"deal_url\":\"http://shop.example.com/fan\",\"price\":19.9}", deal.get("meta_fields").toString());
		// The author is the id the server holds for the account logged in above.
		assertEquals(7, deal.get("_author").getAsInt());
		// The thumbnail is attached to the post after the upload, so the test waits for it instead
		// of asserting at once.
		AppHost.waitUntil("thumbnail", () -> deal.has("thumbnails"));
		// Closing is proven by the success toast and by the SubmitDeal fragment being gone.
		// later() moves the clock on between polls so the closing transition can end.
		AppHost.waitUntil("form closed", () -> later() && main.getString(StringResources.success_deal_submit).equals(ShadowToast.getTextOfLatestToast())
				&& CommunityTest.fragment(main.getSupportFragmentManager(), SubmitDeal.class) == null);
		// back on the deals, which open as before
		CommunityTest.row(CommentsTest.listWith(main.getWindow().getDecorView(), "Robot vacuum with mop"), "Robot vacuum with mop").performClick();
		AppHost.waitUntil("deal opened", () -> shadowOf(main).getNextStartedActivity() != null);
	}

	/** The user takes the thumbnail with the camera app the chooser offers; the app reads the photo back from its own provider. */
	@Test
	public void dealThumbnailFromTheCamera() throws Exception {
		// Declares a camera and registers a capture activity with a default-category filter, so
		// the app finds an ACTION_IMAGE_CAPTURE handler and offers it in its chooser.
		shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		final ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
		shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(camera);
		final IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(camera, capture);
		final MainActivity main = ChatTest.loggedIn("tester", "secret123");
		final SubmitPost form = openForm(main, SubmitDeal.class);
		form.getView().findViewById(ResourceIds.bSelectImage).performClick();
		final ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
		// The capture intent is the first of the chooser's initial intents. Its EXTRA_OUTPUT URI
		// is where the camera is to write.
		final Intent shot = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// Acting as the camera, the test writes a 64 by 48 JPEG through the content resolver to
		// that URI.
		try (OutputStream out = main.getContentResolver().openOutputStream(shot.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		// A camera that wrote to EXTRA_OUTPUT returns no data, so the result intent is null and
		// the app must read the photo from the URI it chose.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		AppHost.waitUntil("preview", () -> form.getView().findViewById(ResourceIds.bRemoveImage).getVisibility() == View.VISIBLE);
		// Pausing the form stores the chosen image's URI under key_submit_image, which is read
		// back below.
		form.onPause();
		final BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the bounds are decoded. A width of 64 shows the stored file is the camera's photo
		// and not a 40 pixel wide pick.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Uri.parse(Preferences.getString(StringResources.key_submit_image)).getPath(), size);
		assertEquals(64, size.outWidth);
	}

	@Test
	public void consultationFromTheCommunity() {
		// Opening the hub first makes the action button start a consultation form rather than a
		// deal.
		final MainActivity main = CommunityTest.community(ChatTest.loggedIn("anna", "anna-pass"));
		// Counting before the submit lets the wait notice only the new post, whatever the server
		// already held.
		final int before = api.createdPosts.size();
		final SubmitPost form = openForm(main, SubmitConsultationFragment.class);
		type(form, ResourceIds.etTitle, "Which bank account?");
		type(form, ResourceIds.etDescription, "Free account with a card, please");
		category(form, "Money advice");
		form.getView().findViewById(ResourceIds.bSubmit).performClick();
		AppHost.waitUntil("consultation on the server", () -> api.createdPosts.size() > before);
		final JsonObject consultation = api.posts.get(api.createdPosts.get(api.createdPosts.size() - 1));
		// Consultations are stored under the post type beratung, with the id of the Money advice
		// category.
		assertEquals("beratung", consultation.get("type").getAsString());
		assertEquals("[31]", consultation.get("categories").toString());
		AppHost.waitUntil("form closed", () -> later() && main.getString(StringResources.success_consulting_submit).equals(ShadowToast.getTextOfLatestToast())
				&& CommunityTest.fragment(main.getSupportFragmentManager(), SubmitConsultationFragment.class) == null);
		// back on the consulting list, whose posts open as before
		final ConsultingPostsFragment consulting = CommunityTest.fragment(main.getSupportFragmentManager(), ConsultingPostsFragment.class);
		CommunityTest.row(consulting.getView().findViewById(ResourceIds.rv), "Fixed or variable energy price?").performClick();
		AppHost.waitUntil("consulting post opened", () -> shadowOf(main).getNextStartedActivity() != null);
	}
}
