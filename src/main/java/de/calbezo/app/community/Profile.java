package de.calbezo.app.community;

import android.content.Intent;
import android.view.View;

import app.mobile.main.R;
import app.web.screens.BaseWebScreen;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.Detail;

import e.b.n;
import e.b.r.b.a_2;
import e.b.v.c_2;
import e.b.y.b_2;

import io.reactivex.disposables.CompositeDisposable;

public class Profile extends BaseWebScreen implements Detail {

	private long userId;

	/**
	 * Only positive user ids request the profile, which loads on success or shows the error page
	 * on failure. Other ids show the not-registered message.
	 */
	private void initWebView() {
		if (userId > 0) {
			Action.PROFILE_VIEW.track(String.valueOf(userId));
			prepareWebView();
			CompositeDisposable disposables = getDisposables();
			n<String> request = Repository.getInstance(requireContext().getApplicationContext()).getResponseBody(userId)
					.b(b_2.b()).a(a_2.a());
			c_2<String> observer = new c_2<String>() {
				@Override
				public void b(String profileHtml) {
					loadUrl(profileHtml);
				}

				@Override
				public void a(Throwable error) {
					showLoadError();
				}
			};
			request.c(observer);
			// Kept in the screen's CompositeDisposable so the subscription is cleared along with
			// it.
			disposables.c((io.reactivex.disposables.a_2) observer);
		} else {
			prepareWebView();
			loadHtml((String) null, "<br/><br/><br/><br/><p><center>" +
					AppInfo.getResources().getString(R.string.app_error_user_not_registered, CountryManager.getCurrentCountry().getName() +"<br/>") +
					"</center></p>");
		}
	}

	@Override
	public String getTrackingName() {
		// Tracking happens only for index 1, which ProfileActivity sets on its fragment.
		return (getIndexArg() == 1) ? super.getTrackingName() : null;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	protected String getInitialUrl() {
		return null;
	}

    @Override
	protected void initViews(View view) {
		super.initViews(view);
		// The first profile shown comes from the item id argument.
		selectItemId(getItemIdArg());
	}

	@Override
	public void updateText(String text) {
        // ignore
	}

    @Override
	public void selectIndex(int index) {
        // ignore
	}

    @Override
	public void selectText(String text) {
        // ignore
    }

    @Override
	protected synchronized void handleEvent(AppEvent event, Intent data) {
		switch (event) {
			// Reloads the profile for the current user id on login or logout.
			case LOGIN:
			case LOGOUT:
				initWebView();
				break;
			default:
				super.handleEvent(event, data);
		}
	}

	@Override
	protected void showLoadError() {
		loadHtml((String) null, "<br/><br/><br/><br/><p><center>" +
				AppInfo.getResources().getString(R.string.app_error_profile_unable_to_load) +
				"</center></p>");
	}

	@Override
	public void selectItemId(long userId) {
		this.userId = userId;
		initWebView();
	}

	@Override
	public long getItemId() {
		return 0;
	}

	@Override
	public boolean hasContent() {
		return false;
	}

	@Override
	public Screen getScreen() {
		return Screen.PROFILE;
	}
}
