/*
 * Turns a post's rating into a label and a text colour, and wires the plus and minus buttons of a
 * rating view so they send votes. bindRating fills the rating text and sets the click listeners.
 * Each click runs vote, which shows a progress view and sends a RatePostRequest. On success it
 * stores the new rating, broadcasts a refresh and calls bindRating again with the server's value.
 * setVoteButtonState is called in pairs: once to enter the request state, and once when the
 * request succeeds or fails.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import app.resources.ResourceIds;
import app.resources.StringResources;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.request.RatePostRequest;
import de.calbezo.core.api.response.RatingResponse;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;

public class RatingHelper {

	/**
	 * Values strictly between -10000 and 10000 are printed in full. Larger ones are divided by
	 * 1000 with integer truncation, so 12345 gives "12k" and -15678 gives "-15k".
	 */
	static String formatCount(int value) {
		if (value < 10000 && value > -10000) {
			return String.valueOf(value);
		}
		return value / 1000 + "k";
	}

	/**
	 * The two apps checked here show a leading plus sign, so 42 gives "+42". All others append a
	 * space and a heart, giving "42 ❤".
	 */
	public static String formatRatingLabel(int value) {
		if (App.is(App.MEIN_BABY_123, App.MONSTER_DEALZ)) {
			return "+" + formatCount(value);
		}
		return formatCount(value) + " \u2764";
	}

	/**
	 * Outside the two listed apps, the colour is looked up by name at runtime as "rating_" plus
	 * the bucket, so rating 57 looks up "rating_50". getIdentifier returns 0 when no such colour
	 * exists, and the method then logs and falls back to black.
	 */
	public static int ratingColor(int value) {
		if (App.isNot(App.MEIN_BABY_123, App.MONSTER_DEALZ)) {
			String bucket = ratingBucket(value);
			int id = AppInfo.getResources().getIdentifier("rating_" + bucket, "color", AppInfo.getPackageName());
			if (id != 0) {
				return AppInfo.getColor(id);
			}
			AppLogger.logError("can't find color resource: rating_" + bucket);
			return Color.BLACK;
		}
		return AppInfo.getColor(android.R.color.white);
	}

	/**
	 * Ratings of 100 or more map to "positiv" and negatives map to "negativ". Ratings from 0 to 99
	 * are rounded down to a multiple of ten by integer division, so 57 / 10 * 10 = 50 and 9 gives
	 * "0".
	 */
	static String ratingBucket(int rating) {
		if (rating >= 100) {
			return "positiv";
		}
		if (rating < 0) {
			return "negativ";
		}
		return String.valueOf(rating / 10 * 10);
	}

	/**
	 * plus selects +1 or -1 for the request and decides which button is toggled. ignorePadding is
	 * true only when a button-specific progress view was found, and it decides whether
	 * setVoteButtonState hides that button.
	 */
	private static void vote(final ToolbarActivity context, final Post post, final boolean plus, final View rootView,
			final View progress, final boolean ignorePadding) {

		// In these two apps a user id of 0 stops the vote before any request or UI change, and a
		// toast is shown instead.
		if (App.is(App.MY_TOP_DEALS, App.MONSTER_DEALZ) && AccountManager.getUserId() == 0) {
			ToastUtils.showToastResource(context, StringResources.app_error_voting_as_guest);
			return;
		}

		// Indicate request has begun
		setVoteButtonState(rootView, progress, plus, true, ignorePadding);

		// Post vote to server
		Api.execute(new RatePostRequest(post.getId(), plus ? 1 : -1),
				new Callback<RatingResponse>(context, StringResources.app_error_vote) {

					@Override
					public void onSuccess(RatingResponse result) {
						(plus ? Action.VOTE_PLUS : Action.VOTE_MINUS).track(post.toString());
						// The server's rating replaces the local one and is merged into the stored
						// post before other screens are told to refresh by post id, so they read
						// the new value.
						post.setRating(result.getRating());
						ContentDao.mergePost(post, post);
						AppEvent.CONTENT_REFRESHED.postToActiveActivities(context, new Intent().putExtra("item", post.getId()));
						// Rebinding also re-attaches the click listeners with the same views.
						bindRating(context, post, result.getRating(), rootView, progress);
						setVoteButtonState(rootView, progress, plus, false, ignorePadding);
						showToastResource(StringResources.success_vote_post);
					}

					@Override
					protected void beforeFailure(SpiceException e) {
						// Only the button state is restored here; the error string resource for
						// the failure was passed to the Callback constructor.
						setVoteButtonState(rootView, progress, plus, false, ignorePadding);
					}
				});
	}

	private static void setVoteButtonState(View rootView, View progress, boolean plus, boolean showProgress, boolean ignorePadding) {
		// Show or hide progress bar
		progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);

		// With the shared progress view (ignorePadding false), only the progress visibility
		// changes and both buttons stay as they are.
		if (ignorePadding) {
			// Hide the button while the request is running
			if (plus) {
				// INVISIBLE rather than GONE keeps the button's space, so the layout does not
				// shift while the progress view is shown.
				rootView.findViewById(ResourceIds.bPlus).setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
			}
			else {
				rootView.findViewById(ResourceIds.bMinus).setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	/**
	 * Views are found by id inside rootView and any missing ones are skipped, so the same method
	 * works for layouts with or without a rating text or a minus button.
	 */
	static void bindRating(final ToolbarActivity context, final Post post, int rating, final View rootView, final View progress) {
		TextView tvRating = rootView.findViewById(ResourceIds.tvRating);
		if (tvRating != null) {
			tvRating.setTextColor(ratingColor(rating));
			tvRating.setText(formatRatingLabel(rating));
		}

		final View bPlus;
		// In the two listed apps there is no separate plus button: the whole rootView acts as the
		// plus button and no minus listener is set.
		if (App.isNot(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
			bPlus = rootView.findViewById(ResourceIds.bPlus);

			View bMinus = rootView.findViewById(ResourceIds.bMinus);
			if (bMinus != null) {
				ToastUtils.enableToastOnLongClick(bMinus);
				View progressMinus = rootView.findViewById(ResourceIds.progressMinus);
				// When a dedicated progress view exists for the button, the button is hidden
				// during the request; otherwise the shared progress view passed in is used.
				if (progressMinus != null) {
					bMinus.setOnClickListener(_context -> vote(context, post, false, rootView, progressMinus, true));
				}
				else {
					bMinus.setOnClickListener(_context -> vote(context, post, false, rootView, progress, false));
				}
			}
		}
		else {
			bPlus = rootView;
		}

		if (bPlus != null) {
			ToastUtils.enableToastOnLongClick(bPlus);
			View progressPlus = rootView.findViewById(ResourceIds.progressPlus);
			if (progressPlus != null) {
				bPlus.setOnClickListener(_context -> vote(context, post, true, rootView, progressPlus, true));
			}
			else {
				bPlus.setOnClickListener(_context -> vote(context, post, true, rootView, progress, false));
			}
		}
	}
}
