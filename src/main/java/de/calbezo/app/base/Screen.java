/*
 * Maps each named screen of the app to the fragment that shows it, and turns a screen into an
 * Intent that carries it as a number. create() runs a switch over the constant and returns a new
 * fragment on every call. A few constants choose between two fragment classes with App.is, so the
 * result also depends on which app flags are active when create() runs. toIntent() stores only the
 * constant's ordinal under the "screen" extra, and its overload can add the origin point's
 * coordinates.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.graphics.Point;

import app.web.screens.AboutScreen;
import app.web.screens.BonusDealsHelpScreen;
import app.web.screens.BookingScreen;
import app.web.screens.FacebookScreen;
import app.web.screens.ImprintScreen;
import app.web.screens.LinkedSiteScreen;
import app.web.screens.PrivacyPolicyScreen;

import de.calbezo.app.account.Account;
import de.calbezo.app.community.AllCommentsList;
import de.calbezo.app.community.Profile;
import de.calbezo.app.community.SubmitDeal;
import de.calbezo.app.community.chat.SocketChat;
import de.calbezo.app.community.CommunityFragment;
import de.calbezo.app.community.ConsultingPostsFragment;
import de.calbezo.app.community.SubmitConsultationFragment;
import de.calbezo.app.details.HolidayGuruDealDetailPage;
import de.calbezo.app.details.MyBonusDealDetailPage;
import de.calbezo.app.details.PostDetails;
import de.calbezo.app.details.ShopDetailPage;
import de.calbezo.app.details.TopDealPage;
import de.calbezo.app.details.BonusDealDetailPage;
import de.calbezo.app.details.ConsultationDetailPage;
import de.calbezo.app.details.DealDetailPage;
import de.calbezo.app.details.DealExtrasPage;
import de.calbezo.app.details.MyBonusDealPager;
import de.calbezo.app.details.PlaceholderPage;
import de.calbezo.app.details.PromotionPage;
import de.calbezo.app.details.ShopDetailFragment;
import de.calbezo.app.main.OnboardingPageFragment;
import de.calbezo.app.posts.AllPosts;
import de.calbezo.app.posts.BonusDealsList;
import de.calbezo.app.posts.FavoriteAndTopDealsList;
import de.calbezo.app.posts.FeedFilter;
import de.calbezo.app.posts.MagazinePager;
import de.calbezo.app.posts.MyBonusDealsList;
import de.calbezo.app.posts.PostsList;
import de.calbezo.app.posts.PromotionsPager;
import de.calbezo.app.posts.PushResultsList;
import de.calbezo.app.posts.RecommendationsPager;
import de.calbezo.app.posts.SpinnerCategorizedPostsList;
import de.calbezo.app.posts.TravelDealsPager;
import de.calbezo.app.posts.FeedPosts;
import de.calbezo.app.posts.SearchPosts;
import de.calbezo.app.posts.UserDealsPosts;
import de.calbezo.app.posts.UserDealsCategoryPosts;
import de.calbezo.app.posts.BonusDealsPosts;
import de.calbezo.app.posts.CategoryPosts;
import de.calbezo.app.posts.DealsPosts;
import de.calbezo.app.posts.FavoritesPosts;
import de.calbezo.app.posts.FavoritesMenuPosts;
import de.calbezo.app.posts.PostsFeed;
import de.calbezo.app.settings.CategoryBlocker;
import de.calbezo.app.settings.CategoryFilter;
import de.calbezo.app.settings.TagFilter;
import de.calbezo.app.shops.ShopsList;
import de.calbezo.app.shops.ShopsNavigation;
import de.calbezo.app.shops.CouponsList;
import de.calbezo.core.api.App;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.fragment.BlankScreenFragment;
import de.calbezo.core.ui.fragment.BaseDialogFragment;

/**
 * The order of the constants matters: toIntent() writes ordinal(), so each constant's position is
 * the number an Intent carries for it. Inserting, removing or reordering constants changes the
 * number that existing code or pending intents use for a screen.
 */
public enum Screen implements IScreen {

	/**
	 * HOME is declared first, so its ordinal is 0; DEALS is 1, and so on down the list.
	 */
	HOME,
	DEALS,
	SHOPS,
	MAGAZINE,
	FAVORITES,
	FEED,
	RECOMMENDATIONS,
	PROMOTIONS,
	LINKED_SITE,
	COMMUNITY,
	COMMENTS,
	BONUS_DEALS,
	ACCOUNT,
	FACEBOOK,
	ABOUT,
	IMPRINT,
	PRIVACY_POLICY,
	BONUS_DEALS_HELP,
	PROFILE,
	BLANK,
	SEARCH_RESULTS,
	PUSH_RESULTS,
	HOLIDAYGURU_DETAILS,
	POST_DETAILS,
	SHOP_DETAILS,
	MY_BONUS_DEAL_DETAILS,
	PAGE_DEAL,
	PAGE_BONUS_DEAL,
	PAGE_MY_BONUS_DEAL,
	PAGE_CONSULTATION,
	PAGE_SHOP,
	SUBMIT_DEAL,
	SUBMIT_CONSULTATION,
	CATEGORY_BLOCKER,
	CATEGORY_FILTER,
	TAG_FILTER,
	BOOKING,
	PAGE_CATEGORIZED_DEALS,
	PAGE_DEALS,
	PAGE_BONUS_DEALS,
	PAGE_MY_BONUS_DEALS,
	PAGE_TOP_DEALS,
	PAGE_USER_DEALS,
	PAGE_FREE_DEALS,
	PAGE_FAVORITES,
	PAGE_MAGAZINE,
	PAGE_COUPONS,
	PAGE_SHOPS,
	PAGE_CONSULTING,
	PAGE_FEED,
	PAGE_FEED_FILTER,
	PAGE_RECOMMENDATIONS,
	PAGE_SOCKET_CHAT,
	PAGE_COMMENTS,
	PAGE_TOP_DEAL,
	PAGE_PROMOTION,
	PAGE_PLACEHOLDER,
	/**
	 * PAGE_ONBOARDING is the last of the 58 constants, so its ordinal is 57, the highest value the
	 * "screen" extra can hold.
	 */
	PAGE_ONBOARDING;

	/**
	 * Nothing is cached or reused: each call builds a fresh fragment instance, so two calls for
	 * the same constant give two separate objects.
	 */
	@Override
	public ScreenFragment create() {

		switch (this) {
			case HOME:
				return new AllPosts();
			case BOOKING:
				return new BookingScreen();
			case DEALS:
				// The App.is check runs on every call, so the same DEALS constant can yield a
				// pager or a plain post list depending on the active app flag.
				return App.is(App.HOLIDAY_GURU) ? new TravelDealsPager() : new DealsPosts();
			case BONUS_DEALS:
				return new BonusDealsPosts();
			case SHOPS:
				return new ShopsNavigation();
			case MAGAZINE:
				return new MagazinePager();
			case FAVORITES:
				return new FavoritesMenuPosts();
			case FEED:
				return new FeedPosts();
			case RECOMMENDATIONS:
				return new RecommendationsPager();
			case PROMOTIONS:
				return new PromotionsPager();
			case LINKED_SITE:
				return new LinkedSiteScreen();
			// COMMUNITY and COMMENTS fall through to the same CommunityFragment, so the fragment
			// this method returns does not by itself tell the two apart.
			case COMMUNITY:
			case COMMENTS:
				return new CommunityFragment();
			case ACCOUNT:
				return new Account();
			case FACEBOOK:
				return new FacebookScreen();
			case ABOUT:
				return new AboutScreen();
			case IMPRINT:
				return new ImprintScreen();
			case PRIVACY_POLICY:
				return new PrivacyPolicyScreen();
			case BONUS_DEALS_HELP:
				return new BonusDealsHelpScreen();
			case PROFILE:
				return new Profile();
			case BLANK:
				return new BlankScreenFragment();
			case SEARCH_RESULTS:
				return new SearchPosts();
			case PUSH_RESULTS:
				return new PushResultsList();
			case HOLIDAYGURU_DETAILS:
				return new HolidayGuruDealDetailPage();
			case POST_DETAILS:
				return new PostDetails();
			case SHOP_DETAILS:
				return new ShopDetailFragment();
			case MY_BONUS_DEAL_DETAILS:
				return new MyBonusDealPager();
			case PAGE_DEAL:
				// Under the MY_TOP_DEALS flag a deal page opens DealExtrasPage instead of
				// DealDetailPage; both come from the same PAGE_DEAL constant.
				return App.is(App.MY_TOP_DEALS) ? new DealExtrasPage() : new DealDetailPage();
			case PAGE_BONUS_DEAL:
				return new BonusDealDetailPage();
			case PAGE_MY_BONUS_DEAL:
				return new MyBonusDealDetailPage();
			case PAGE_CONSULTATION:
				return new ConsultationDetailPage();
			case PAGE_SHOP:
				return new ShopDetailPage();
			case SUBMIT_DEAL:
				return new SubmitDeal();
			case SUBMIT_CONSULTATION:
				return new SubmitConsultationFragment();
			case CATEGORY_BLOCKER:
				return new CategoryBlocker();
			case CATEGORY_FILTER:
				return new CategoryFilter();
			case TAG_FILTER:
				return new TagFilter();
			case PAGE_ONBOARDING:
				return new OnboardingPageFragment();
			case PAGE_TOP_DEAL:
				return new TopDealPage();
			case PAGE_PROMOTION:
				return new PromotionPage();
			case PAGE_CATEGORIZED_DEALS:
				// The choice between CategoryPosts and SpinnerCategorizedPostsList rests on App.is
				// called with the three listed flags.
				return App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ) ? new CategoryPosts() : new SpinnerCategorizedPostsList();
			// Five page constants fall through to the same PostsList class, so create() builds an
			// identical fragment type for each of them.
			case PAGE_DEALS:
			case PAGE_MAGAZINE:
			case PAGE_RECOMMENDATIONS:
			case PAGE_TOP_DEALS:
			case PAGE_FREE_DEALS:
				return new PostsList();
			case PAGE_USER_DEALS:
				return App.is(App.DEAL_DOCTOR) ? new UserDealsCategoryPosts() : new UserDealsPosts();
			case PAGE_FAVORITES:
				// The choice between FavoriteAndTopDealsList and FavoritesPosts rests on App.is
				// called with the four listed flags.
				return App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.MEIN_BABY_123) ? new FavoriteAndTopDealsList() : new FavoritesPosts();
			case PAGE_BONUS_DEALS:
				return new BonusDealsList();
			case PAGE_MY_BONUS_DEALS:
				return new MyBonusDealsList();
			case PAGE_CONSULTING:
				return new ConsultingPostsFragment();
			case PAGE_COUPONS:
				return new CouponsList();
			case PAGE_SHOPS:
				return new ShopsList();
			case PAGE_SOCKET_CHAT:
				return new SocketChat();
			case PAGE_COMMENTS:
				return new AllCommentsList();
			case PAGE_FEED:
				return new PostsFeed();
			case PAGE_FEED_FILTER:
				return new FeedFilter();
			case PAGE_PLACEHOLDER:
				return new PlaceholderPage();
		}

		// Every constant has a case above, so this runs only if a constant is added without a
		// matching case; it throws an Error rather than returning null.
		throw new Error(); // should never reach here
	}

	/**
	 * No constant is backed by a dialog, so any call throws and callers must use create() instead.
	 */
	@Override
	public BaseDialogFragment createDialog() {
		throw new UnsupportedOperationException();
	}

	/**
	 * The Intent has no action or target component; the one int extra "screen" holds the ordinal,
	 * for example 0 for HOME or 57 for PAGE_ONBOARDING.
	 */
	@Override
	public Intent toIntent() {
		return new Intent().putExtra("screen", ordinal());
	}

	/**
	 * A null origin gives the same Intent as toIntent(); otherwise the point's coordinates are
	 * added as int extras, so HOME with origin (120, 300) carries screen 0, origin_x 120 and
	 * origin_y 300.
	 */
	public Intent toIntent(Point origin) {
		return origin != null ? toIntent().putExtra("origin_x", origin.x).putExtra("origin_y", origin.y) : toIntent();
	}

}
