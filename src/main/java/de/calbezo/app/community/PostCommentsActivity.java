/*
 * Hosts the comments fragment for one post, whose id and text arrive as the "item" and "text"
 * intent extras. onStart looks up the post to put the comment count in the title and to track the
 * opening. onPostResume tells the fragment to select that post each time the activity resumes.
 * When the activity is opened in landscape, a clickable overlay takes part of the width and closes
 * the activity when tapped. The activity slides in from the right and leaves to the right.
 */
package de.calbezo.app.community;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.mobile.main.R;

import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;

public class PostCommentsActivity extends ToolbarActivity implements View.OnClickListener {

	private ScreenFragment commentsFragment;

	private boolean isSplitScreen;
	private long    itemId;
	private String  postText;
	private View    overlayView;

	private Post loadPost(long itemId) {
		// The post is looked up by text first and then by id. The title only changes when a post
		// is found, otherwise the previous title stays.
		Post post = ContentDao.findPost(postText, itemId);
		if (post == null) post = ContentDao.getPost(itemId);
		if (post != null) {
			setTitle(getString(R.string.comments) + " (" + post.getCommentCount() + ")");
		}
		return post;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_post_comments;
	}

	@Override
	public int getToolbarColor() {
		if (App.is(App.HOLIDAY_GURU)) {
			return android.R.color.white;
		}
		return super.getToolbarColor();
	}

	@Override
	protected synchronized void onAppEvent(AppEvent event, Intent data) {
		switch (event) {
			case CONTENT_REFRESHED:
				// Uses the id carried by the event, not this activity's itemId, and needs a
				// non-null intent; a missing extra gives 0.
				loadPost(data.getLongExtra("item", 0));
				break;
		}
		super.onAppEvent(event, data);
	}

	@Override
	public void finish() {
		super.finish();
		// Reverses the slide-in started at the end of onCreate.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		((LinearLayout.LayoutParams) overlayView.getLayoutParams()).weight =
				(isSplitScreen && isLandscape()) ? AppInfo.getResources().getInteger(R.integer.master_weight) : 0;
		// isSplitScreen was fixed in onCreate. An activity opened in portrait keeps the overlay
		// collapsed even after rotating; one opened in landscape gets master_weight back whenever
		// it is in landscape again.
		overlayView.requestLayout();
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		if (App.is(App.HOLIDAY_GURU)) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(Color.BLACK);
			}
		}

		postText = getIntent().getStringExtra("text");
		itemId = getIntent().getLongExtra("item", 0);

		commentsFragment = (ScreenFragment) getSupportFragmentManager().findFragmentById(R.id.commentsFragment);

		overlayView = findViewById(R.id.vOverlay);
		overlayView.setOnClickListener(this);

		isSplitScreen = isLandscape();
		// Opened in portrait, the overlay gets weight 0 and takes no space.
		if (!isSplitScreen) {
			((LinearLayout.LayoutParams) overlayView.getLayoutParams()).weight = 0;
			overlayView.requestLayout();
		}

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Sent on every resume, so the fragment selects the post again after the user comes back.
		commentsFragment.dispatchEventWithIntent(AppEvent.SELECT_DETAIL, new Intent().putExtra("item", itemId).putExtra("text", postText));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Post post = loadPost(itemId);
		Action.OPEN_COMMENTS.track((post != null) ? post.toString() : null);
	}
}
