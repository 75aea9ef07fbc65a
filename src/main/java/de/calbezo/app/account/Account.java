/*
 * Shows the signed-in user's profile in a web screen whose URL is fetched at runtime rather than
 * fixed. `initViews` starts an RxJava `Single` that asks the `Repository` for a response body
 * keyed by the user id. On the main thread it then either loads the returned URL or shows an
 * inline error page. The observer is added to the screen's `CompositeDisposable`, so it is
 * disposed together with the screen's other subscriptions. `onResume` sets the toolbar title from
 * the username, and the options menu handles logout.
 */
package de.calbezo.app.account;

import android.view.MenuItem;
import android.view.View;

import app.resources.IdRes;
import app.resources.ResourceIds;
import app.resources.StringResources;
import app.web.screens.BaseWebScreen;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class Account extends BaseWebScreen {

    @Override
    protected String getInitialUrl() {
        // No URL is known at start; the page is loaded later from the observer once the profile
        // URL arrives.
        return null;
    }

    @Override
    protected int getMenuRes() {
        // `AccountActivity` sets index argument 1. There the base menu is used; everywhere else
        // the account menu, which carries the logout action, is shown.
        return getIndexArg() == 1 ? super.getMenuRes() : IdRes.account;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);

        Action.ACCOUNT_VIEW.track();

        CompositeDisposable disposables = getDisposables();
        // The request runs on the io scheduler and results arrive on the main thread, because both
        // `loadUrl` and `showLoadError` touch views.
        Single<String> profileUrl = Repository.getInstance(requireContext().getApplicationContext())
                .getResponseBody(AccountManager.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        io.reactivex.observers.DisposableSingleObserver<String> observer = new io.reactivex.observers.DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String url) {
                Account.this.loadUrl(url);
            }

            @Override
            public void onError(Throwable error) {
                Account.this.showLoadError();
            }
        };
        profileUrl.subscribe(observer);
        // The cast holds because `DisposableSingleObserver` implements `Disposable`. Adding it
        // lets the pending request be cancelled along with the screen's other subscriptions.
        disposables.add((Disposable) observer);
    }

    @Override
    public void onResume() {
        super.onResume();

        getToolbar().setTitle(AppInfo.getResources().getString(
                StringResources.logged_in_as, AccountManager.getUsername()));
    }

    @Override
    public Screen getScreen() {
        return Screen.ACCOUNT;
    }

    @Override
    protected void showLoadError() {
        // The error text is centred below a few blank lines and passed with no base URL.
        loadHtml(null, "<br/><br/><br/><br/><p><center>" +
                AppInfo.getResources().getString(StringResources.app_error_profile_unable_to_load) + "</center></p>");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout consumes the event; any other item falls through to the base class.
        if (item.getItemId() == ResourceIds.action_logout) {
            AccountManager.logout(getActivity());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
