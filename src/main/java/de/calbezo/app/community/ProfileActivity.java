/*
 * Full-screen detail activity whose detail screen is always the profile. It sets index 1 on the
 * detail fragment, which is what makes Profile report a tracking name. In CHINA_GADGETS, shaking
 * the device calls PostHelper.loadPostById with -1.
 */
package de.calbezo.app.community;

import app.mobile.main.R;

import de.calbezo.app.base.PostHelper;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;

public class ProfileActivity extends DetailActivity {

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_detail_full_screen;
	}

    @Override
	protected int getNavigationIconRes() {
		return R.drawable.ic_arrow_back_black_24dp;
	}

    @Override
	protected boolean isShakeEnabled() {
		return App.is(App.CHINA_GADGETS);
	}

    @Override
	protected void onShakeDetected() {
		PostHelper.loadPostById(-1, this);
	}

	@Override
	protected void onDetailFragmentReady(ScreenFragment fragment) {
		fragment.setIndexArg(1);
	}

	@Override
	protected Screen createDetail(String action) {
		return Screen.PROFILE;
	}
}
