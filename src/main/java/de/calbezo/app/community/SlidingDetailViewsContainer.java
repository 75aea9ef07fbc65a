/*
 * Drives the comments bottom sheet and the call-to-action button for the item shown in a detail
 * screen or in the landscape pane of a list screen. The constructor finds the views, pins the
 * sheet's height and hides everything. After that, show, showPost, showCategory, showBonusDeal,
 * applyVisibility and handleEvent update the shared post, category, bonusDeal and tabType fields
 * and redraw the header and visibility from them. SheetCallback links the sheet's slide to the
 * button's offset, the arrow's rotation and the comments view's offset. When the layout has no
 * comments view, every sheet-related field is null and only the button logic runs.
 */
package de.calbezo.app.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.resources.R;

import de.calbezo.app.base.PostHelper;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.model.ShareLink;
import de.calbezo.core.api.request.CtaUrlRequest;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.OneShotLayoutListener;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.CustomTabsHelper;
import de.calbezo.core.ui.util.InputDialogs;
import de.calbezo.core.ui.util.KeyboardUtil;

import java.lang.ref.WeakReference;

public final class SlidingDetailViewsContainer implements View.OnClickListener {
    /**
     * Intent extra read once in the constructor; when true, the first show call expands the sheet
     * instead of collapsing it, and then clears the flag.
     */
    public static final String OPEN_COMMENTS_KEY = "open_comments";
    /**
     * Held weakly so this container does not keep the activity alive.
     */
    private final WeakReference<ToolbarActivity> activityRef;
    private final boolean isDetailActivity;
    /**
     * Either a Button itself or a text view nested two levels inside a container view.
     * ctaContainer is null in the first case, and the expression ctaContainer == null ? ctaButton
     * : ctaContainer picks the view to show or hide.
     */
    private final TextView ctaButton;
    private final View ctaContainer;
    private final View commentsView;
    private final View bottomSheetView;
    private final ImageView commentsArrow;
    private final View commentsNavigationBar;
    private final View divider;
    private final TextView commentsCount;
    private final ScreenFragment commentsFragment;
    private final BottomSheetBehavior<View> bottomSheetBehavior;
    private Post post;
    private Category category;
    private String tabType;
    private MyBonusDeal bonusDeal;
    /**
     * Cleared after it has been applied once, so later posts open collapsed.
     */
    private boolean openCommentsOnStart;

    public SlidingDetailViewsContainer(ToolbarActivity activity) {
        activityRef = new WeakReference<>(activity);
        openCommentsOnStart = activity.getIntent().getBooleanExtra(OPEN_COMMENTS_KEY, false);
        isDetailActivity = activity instanceof DetailActivity;
        commentsView = activity.findViewById(R.id.commentsFragment);
        // Layouts without a comments view skip the whole sheet setup, and the else branch nulls
        // every sheet field.
        if (commentsView != null) {
            bottomSheetView = activity.findViewById(R.id.bottomSheet);
            // Fixes the sheet height to its first full measurement, so the sheet does not change
            // size as the behavior moves it.
            resizeSheet(false);
            commentsView.setVisibility(View.GONE);
            new KeyboardUtil(activity, commentsView);
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
            int headerHeight = AppInfo.getResources().getDimensionPixelSize(R.dimen.header_height);
            // In a list screen the peek also covers the navigation bar spacer below the header.
            // For example, a 56px header and a 48px bar give a peek of 104px there and 56px in a
            // detail screen.
            bottomSheetBehavior.setPeekHeight(isDetailActivity ? headerHeight : headerHeight + AppInfo.getNavigationBarHeight(activity));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setBottomSheetCallback(new SheetCallback());
            commentsArrow = activity.findViewById(R.id.ivCommentsArrow);
            if (Build.VERSION.SDK_INT < 21) {
                // Before Lollipop the arrow is rotated through its image matrix
                commentsArrow.setScaleType(ImageView.ScaleType.MATRIX);
                commentsNavigationBar = null;
            } else if (!isDetailActivity) {
                // On API 21+ list screens a spacer as tall as the navigation bar is added, and the
                // comments view's bottom margin matches it so the list ends above the bar.
                commentsNavigationBar = activity.findViewById(R.id.commentsNavigationBarSheet);
                commentsNavigationBar.getLayoutParams().height = AppInfo.getNavigationBarHeight(activity);
                ((ViewGroup.MarginLayoutParams) commentsView.getLayoutParams()).bottomMargin = commentsNavigationBar.getLayoutParams().height;
            } else {
                commentsNavigationBar = null;
            }
            divider = activity.findViewById(R.id.vDivider);
            commentsCount = activity.findViewById(R.id.tvCommentsCount);
            commentsFragment = (ScreenFragment) activity.getSupportFragmentManager().findFragmentById(R.id.commentsFragment);
            // Tapping the peek header toggles between the collapsed and expanded states; while the
            // sheet is dragging or settling, a tap does nothing.
            activity.findViewById(R.id.bottomSheetPeek).setOnClickListener(view -> {
                switch (bottomSheetBehavior.getState()) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        break;
                }
            });
        } else {
            bottomSheetBehavior = null;
            bottomSheetView = null;
            commentsNavigationBar = null;
            divider = null;
            commentsCount = null;
            commentsArrow = null;
            commentsFragment = null;
        }
        ctaButton = activity.findViewById(R.id.bCta);
        if (ctaButton instanceof Button) {
            ctaContainer = null;
            ctaButton.setVisibility(View.GONE);
            ctaButton.setOnClickListener(this);
        } else {
            // The outer container is what gets hidden and shown, while the click listener goes on
            // the direct parent so the whole inner row is tappable.
            ctaContainer = (View) ctaButton.getParent().getParent();
            ctaContainer.setVisibility(View.GONE);
            ((View) ctaButton.getParent()).setOnClickListener(this);
        }
        // Outside detail screens the button's bottom margin grows by the navigation bar height to
        // keep it above the bar.
        if (!isDetailActivity)
            ((ViewGroup.MarginLayoutParams) (ctaContainer == null ? ctaButton : ctaContainer).getLayoutParams()).bottomMargin += AppInfo.getNavigationBarHeight(activity);
    }

    @Override
    public void onClick(View v) {
        // Checks post first, then category, then bonusDeal, so the first non-null field decides
        // the action.
        if (post != null)
            PostHelper.openPostInApp(post, activityRef.get());
        else if (category != null) {
            Action.SHOP_GO.track(Category.appendLabel(null, category));
            CustomTabsHelper.openUrl(category.getShopUrl(), null, activityRef.get());
        } else if (bonusDeal != null) {
            // Built with the stored e-mail; the callback shares the deal using the returned link.
            CtaUrlRequest request = new CtaUrlRequest("monsterdealz", String.valueOf(bonusDeal.getId()), AccountManager.getEmail());
            Callback<ShareLink> callback = new Callback<ShareLink>() {
                @Override
                public void onSuccess(ShareLink shareLink) {
                    PostHelper.shareBonusDeal(bonusDeal, shareLink, activityRef.get());
                }
            };
            // With no stored e-mail and the activity not resumed, the click does nothing.
            if (AccountManager.getEmail() != null)
                Api.execute(request, callback);
            else if (activityRef.get().isResumed()) {
                // Ask for an e-mail address first, then request the link with it
                InputDialogs.showEmailInput(activityRef.get(), text -> {
                    // The typed address is stored and passed straight into the new request. The
                    // BONUS_DEAL_GO tracking happens only on this path, not when an e-mail was
                    // already stored.
                    AccountManager.setEmail(text[0]);
                    Action.BONUS_DEAL_GO.track(MyBonusDeal.formatLabel(bonusDeal.getId(), bonusDeal.getTitle()));
                    activityRef.get().dispatchEvent(AppEvent.UPDATE_USER);
                    Api.execute(new CtaUrlRequest("monsterdealz", String.valueOf(bonusDeal.getId()), text[0]), callback);
                    return null;
                });
            }
        }
    }

    private boolean showComments() {
        if (TextUtils.equals(tabType, "shops") || TextUtils.equals(tabType, "my_bonus_deals"))
            return false;
        if (post == null)
            return true;
        if (post.isCommentsOpen() && !post.isBonus() && !post.isCoupon())
            return true;
        if (!post.isCommentsOpen() && post.getCommentCount() > 0)
            return true;
        return false;
    }

    /**
     * Top of the toolbar in a detail screen, or of the container view otherwise. It is subtracted
     * from the sheet height and added to the button's slide distance.
     */
    private int getContentTop() {
        return (isDetailActivity ? activityRef.get().getToolbar()
                                 : activityRef.get().getContainerView()).getTop();
    }

    private void refreshHeader() {
        if (commentsCount != null)
            commentsCount.setText(String.valueOf(post != null ? post.getCommentCount() : 0));
        // The button is shown only in a detail screen or in landscape, and only when a clickable
        // post, a category with a shop URL, or a bonus deal is present.
        boolean showCta = (isDetailActivity || activityRef.get().isLandscape())
                && !(post != null && "post".equals(post.getType()) && App.is(App.HOLIDAY_GURU))
                && ((post != null && post.isClickable())
                || (category != null && category.getShopUrl() != null)
                || bonusDeal != null);
        (ctaContainer == null ? ctaButton : ctaContainer).setVisibility(showCta ? View.VISIBLE : View.GONE);
        // The label follows the tab type; any other tab uses the post's default open label, with
        // post possibly null.
        if (TextUtils.equals(tabType, "shops") || TextUtils.equals(tabType, "coupons"))
            ctaButton.setText(R.string.open_shop);
        else if (TextUtils.equals(tabType, "my_bonus_deals"))
            ctaButton.setText(R.string.open_bonus_deal);
        else
            ctaButton.setText(PostHelper.getDefaultOpenLabel(post));
    }

    /**
     * Returns true only when the sheet was expanded and a collapse was requested.
     */
    public boolean collapseComments() {
        if (isCommentsOpen()) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            return true;
        }
        return false;
    }

    /**
     * Changes no sheet state; it re-measures the sheet and shortens it by the content top.
     */
    public void expandComments() {
        resizeSheet(true);
    }

    public void applyVisibility(int visible) {
        // In portrait list screens a request to show is turned into hiding.
        if (visible == View.VISIBLE && !isDetailActivity && !activityRef.get().isLandscape())
            visible = View.GONE;
        if (commentsView != null) {
            boolean showComments = showComments();
            // When showing, the comments view stays gone unless the sheet is expanded;
            // SheetCallback makes it visible once the sheet slides.
            commentsView.setVisibility(!showComments || (visible == View.VISIBLE && !isCommentsOpen()) ? View.GONE : visible);
            bottomSheetView.setVisibility(showComments ? visible : View.GONE);
            if (commentsNavigationBar != null)
                commentsNavigationBar.setVisibility(showComments ? visible : View.GONE);
        }
        (ctaContainer == null ? ctaButton : ctaContainer).setVisibility(visible);
    }

    public void showPost(String type, Post post) {
        show(type, post, null);
    }

    public void showCategory(String type, Category category) {
        show(type, null, category);
    }

    private void show(String type, Post post, Category category) {
        // True when either post is null or their ids differ, so showing the same post id again
        // keeps the current sheet state.
        boolean otherPost = this.post == null || post == null || post.getId() != this.post.getId();
        this.post = post;
        this.category = category;
        tabType = type;
        refreshHeader();
        if (bottomSheetView != null) {
            // Tells the comments fragment which item and tab type it should now show.
            if (commentsFragment != null && this.post != null)
                commentsFragment.dispatchEventWithIntent(AppEvent.SELECT_DETAIL, new Intent().putExtra("text", type)
                                                                                              .putExtra("item", this.post.getId()));
            bottomSheetView.setVisibility(showComments() && (isDetailActivity || activityRef.get().isLandscape()) ? View.VISIBLE : View.GONE);
            // Resets the sheet for a new post or for a pending open request. Before the first
            // layout the height is 0, so the state change waits until the sheet has a positive
            // height.
            if ((post != null && otherPost) || openCommentsOnStart) {
                if (bottomSheetView.getHeight() > 0) {
                    bottomSheetBehavior.setState(openCommentsOnStart ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
                    openCommentsOnStart = false;
                } else
                    new OneShotLayoutListener(bottomSheetView) {
                        @Override
                        protected boolean shouldHandleLayout() {
                            return bottomSheetView.getHeight() > 0;
                        }

                        @Override
                        protected void runOnLayout() {
                            bottomSheetBehavior.setState(openCommentsOnStart ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
                            openCommentsOnStart = false;
                        }
                    };
            }
        }
    }

    public void showBonusDeal(String type, MyBonusDeal bonusDeal) {
        // Clears post and category but leaves the sheet's visibility as it was.
        this.bonusDeal = bonusDeal;
        category = null;
        post = null;
        tabType = type;
        refreshHeader();
    }

    /**
     * The comments view is shifted further by the divider's width so it sits to the right of it;
     * that width is 0 before layout.
     */
    public void setLeftOffset(int leftOffset) {
        if (commentsView != null) {
            ((ViewGroup.MarginLayoutParams) bottomSheetView.getLayoutParams()).leftMargin = leftOffset;
            ((ViewGroup.MarginLayoutParams) commentsView.getLayoutParams()).leftMargin = divider.getWidth() + leftOffset;
            if (commentsNavigationBar != null) {
                ((ViewGroup.MarginLayoutParams) commentsNavigationBar.getLayoutParams()).leftMargin = leftOffset;
                commentsNavigationBar.requestLayout();
            }
            bottomSheetView.requestLayout();
            commentsView.requestLayout();
        }
    }

    /**
     * Sets MATCH_PARENT and waits for a layout whose size fits the display: height in landscape,
     * width in portrait. Then it fixes that height in pixels. For example, 1800px with a content
     * top of 200 and matchMaxExpandedHeight set gives 1600px, and a 56px header gives the comments
     * view a top margin of 256px.
     */
    private void resizeSheet(boolean matchMaxExpandedHeight) {
        if (commentsView != null) {
            bottomSheetView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheetView.requestLayout();
            new OneShotLayoutListener(bottomSheetView) {
                private final DisplayMetrics metrics = activityRef.get().getResources().getDisplayMetrics();

                @Override
                protected boolean shouldHandleLayout() {
                    return bottomSheetView.getHeight() > 0 && (activityRef.get().isLandscape() ? bottomSheetView.getHeight() <= metrics.heightPixels
                                                                                               : bottomSheetView.getWidth() <= metrics.widthPixels);
                }

                @Override
                protected void runOnLayout() {
                    bottomSheetView.getLayoutParams().height = bottomSheetView.getHeight();
                    if (matchMaxExpandedHeight)
                        bottomSheetView.getLayoutParams().height -= getContentTop();
                    bottomSheetView.requestLayout();
                    ((ViewGroup.MarginLayoutParams) commentsView.getLayoutParams()).topMargin = AppInfo.getResources().getDimensionPixelSize(R.dimen.header_height) + getContentTop();
                    commentsView.requestLayout();
                }
            };
        }
    }

    public void handleEvent(AppEvent event, Intent data) {
        switch (event) {
            case LOGIN:
            case LOGOUT:
                if (commentsFragment != null)
                    commentsFragment.dispatchEventWithIntent(event, data);
                break;
            case CONTENT_LOADED:
            case CONTENT_REFRESHED:
                refreshHeader();
                // Defaults to 0 when no intent is given; content events reach the comments
                // fragment only when this id equals the current post's id.
                long postId = 0L;
                if (data != null) {
                    postId = data.getLongExtra("item", 0L);
                }
                if (commentsFragment != null && post != null && post.getId() == postId)
                    commentsFragment.dispatchEventWithIntent(event, data);
                break;
            case OPEN_COMMENTS:
                if (bottomSheetBehavior != null)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case CLOSE_COMMENTS:
                if (bottomSheetBehavior != null)
                    new OneShotLayoutListener(bottomSheetView) {
                        @Override
                        protected boolean shouldHandleLayout() {
                            return bottomSheetView.getHeight() > 0;
                        }

                        @Override
                        protected void runOnLayout() {
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                    };
                break;
        }
    }

    public boolean isCommentsOpen() {
        return bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    @SuppressLint("NewApi")
    private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        private final Matrix rotationMatrix = new Matrix();

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            boolean expanded = newState == BottomSheetBehavior.STATE_EXPANDED;
            if (expanded)
                Action.OPEN_COMMENTS.track(post == null ? null : post.toString());
            // Settled states hide the keyboard and force offset 0 or 1, so the views end exactly
            // at the sheet's limits.
            if (expanded || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                AppInfo.hideKeyboard(activityRef.get());
                onSlide(bottomSheet, expanded ? 1 : 0);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            int height = bottomSheet.getHeight();
            // The button rises by the sheet height plus the content top. For example, 1600 + 200
            // at offset 0.5 gives -900.
            ctaButton.setTranslationY(-slideOffset * (height + getContentTop()));
            // What remains is the travel above the peek; with a 104px peek, 1600 becomes 1496.
            height -= bottomSheetBehavior.getPeekHeight();
            if (Build.VERSION.SDK_INT < 21) {
                rotationMatrix.setRotate(slideOffset * 180,
                        commentsArrow.getWidth() / 2f - commentsArrow.getPaddingLeft(),
                        commentsArrow.getHeight() / 2f);
                commentsArrow.setImageMatrix(rotationMatrix);
            } else
                commentsArrow.setRotation(180 * slideOffset);
            // The comments view sits 1496px down when collapsed, 748px at half offset, and 0 when
            // fully expanded.
            commentsView.setTranslationY(height * (1 - slideOffset));
            // Hidden only at offset 0, so it becomes visible as soon as the sheet starts opening.
            commentsView.setVisibility(slideOffset > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
