/*
 * Web screen that shows one user's profile. selectItemId stores the user id and rebuilds the web
 * view. A positive id fetches the profile HTML from Repository on the io scheduler and hands it to
 * the web view on the main thread. Any other id shows a "not registered" message instead. Login
 * and logout reload the page, and the Detail text and index callbacks are ignored.
 */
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

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

public class Profile extends BaseWebScreen implements Detail {

	private long userId;

	private void initWebView() {
		if (userId > 0) {
			Action.PROFILE_VIEW.track(String.valueOf(userId));
			recreateWebView();
			CompositeDisposable disposables = getDisposables();
			Single<String> request = Repository.getInstance(requireContext().getApplicationContext()).getResponseBody(userId)
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
			DisposableSingleObserver<String> observer = new DisposableSingleObserver<String>() {
				@Override
				public void onSuccess(String profileHtml) {
					loadUrl(profileHtml);
				}

				@Override
				public void onError(Throwable error) {
					showLoadError();
				}
			};
			request.subscribe(observer);
			// The observer is added to the screen's disposables after subscribing, so the request
			// can be cancelled with the screen.
			disposables.add((Disposable) observer);
		} else {
			recreateWebView();
			// The line break is appended to the country name inside the format argument, so it
			// appears wherever the string places that name.
			loadHtml((String) null, "<br/><br/><br/><br/><p><center>" +
					AppInfo.getResources().getString(R.string.app_error_user_not_registered, CountryManager.getCurrentCountry().getDisplayName() +"<br/>") +
					"</center></p>");
		}
	}

	@Override
	public String getTrackingName() {
		// Only an index argument of 1, which ProfileActivity sets, gives a tracking name.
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
		// The first load is driven by the item id argument given to the fragment.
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
			case LOGIN:
			case LOGOUT:
				// Both events rebuild the page for the current userId, including 0.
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
		// Always 0, whichever user is shown.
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
