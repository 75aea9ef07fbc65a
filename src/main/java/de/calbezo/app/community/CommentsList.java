/*
 * Base list that renders comments and lets users reach the author's profile. The row layout
 * depends on whether the app variant shows the device a comment came from; this is decided once in
 * onCreate. Holders fill in content, author, time, avatar and attached images, and many of these
 * steps branch on App variant checks. Long-pressing a row or tapping the avatar area calls
 * openProfile. The text colour is read from the theme in initViews and returned by
 * getCommentColor, which subclasses can override per comment. Item ids are post ids, so selecting
 * a row points the detail screen at the comment's post.
 */
package de.calbezo.app.community;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mobile.main.R;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.SharePostReceiver;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.CountryManager;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.Emoticons;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.util.CircleTransformation;
import de.calbezo.core.ui.util.GestureTouchListener;
import de.calbezo.core.ui.util.SelectableLinkMovementMethod;
import de.calbezo.core.ui.util.TypefaceHelper;

import java.util.List;

public abstract class CommentsList extends PaginatedListMaster<Comment> {
    /**
     * View type for rows that also show a source device icon; 0 is the plain comment row.
     */
    static final int ITEM_TYPE_SOURCE = 1;

    /**
     * Primary text colour from the theme, or DKGRAY if the attribute is missing; it stays 0 until
     * initViews has run.
     */
    private int     textColor;
    /**
     * Set once in onCreate, so every row in one list instance uses the same view type.
     */
    private boolean withSource;

    /**
     * The bounds check ignores stale or detached positions such as -1. When profiles exist, an
     * author id above 0 opens ProfileActivity with the id as the "item" extra. An id of 0 marks an
     * unregistered author and shows a message naming the current country. Negative ids do nothing,
     * and nothing happens at all in apps without user profiles.
     */
    private void openProfile(int position) {
        if (position > -1 && position < getItems().size()) {
            if (App.hasUserProfiles()) {
                long userId = getItems().get(position).getAuthorId();
                if (userId > 0) {
                    startActivity(createIntent(ProfileActivity.class).putExtra("item", userId));
                } else if (userId == 0) {
                    showMessage(AppInfo.getResources().getString(R.string.app_error_user_not_registered, CountryManager.getCurrentCountry().getDisplayName()));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        withSource = App.is(App.MY_TOP_DEALS);
    }

    @Override
    protected int getLayoutId(int type) {
        switch (type) {
            default:
                // Unknown view types get layout 0.
                return 0;
            case 0:
                return R.layout.item_comment;
            case ITEM_TYPE_SOURCE:
                return R.layout.item_comment_with_source;
        }
    }

    @Override
    protected int getDataItemType(int position) {
        // The position is ignored; the type depends only on the app variant.
        return (withSource) ? CommentsList.ITEM_TYPE_SOURCE : 0;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The colour is read from the AppTheme style resource itself, not from whatever theme the
        // activity applies. The TypedArray must be recycled once the value has been read.
        TypedArray style = getContext().getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{android.R.attr.textColorPrimary});
        textColor = style.getColor(0, Color.DKGRAY);
        style.recycle();
    }

    @Override
    protected void onItemLongClick(View view, int position) {
        Action.LONG_CLICK.track("comments");
        // A long click is tracked before the profile is opened, whether or not a profile is
        // actually shown.
        openProfile(position);
    }

    @Override
    protected RecyclerScreenFragment<Comment>.ItemViewHolder createViewHolder(View itemView, int type) {
        switch (type) {
            default:
                // Unknown types return null, so a subclass that adds its own types must handle
                // them before delegating here.
                return null;
            case 0:
                return new ViewHolder(itemView);
            case ITEM_TYPE_SOURCE:
                return new SourceViewHolder(itemView);
        }
    }

    /**
     * Hook for subclasses; the default ignores the comment and returns the theme colour.
     */
    protected int getCommentColor(Comment commentsWrapper) {
        return textColor;
    }

    @Override
    protected long getItemId(Comment item) {
        // Several comments on one post share this id, because it is the post id and not the
        // comment id.
        return item.getPostId();
    }

    protected class SourceViewHolder extends ViewHolder {
        private final ImageView sourceView;

        SourceViewHolder(View itemView) {
            super(itemView);
            sourceView = itemView.findViewById(R.id.ivSource);
            // Both a tap and a long press on the icon show a toast near it.
            sourceView.setOnClickListener(ToastUtils::showToastNearView);
            ToastUtils.enableToastOnLongClick(sourceView);
        }

        @Override
        public void bindItem(int position, Comment item) {
            super.bindItem(position, item);
            // The drawable and the string are both looked up by the name comment_device_ plus the
            // source; a source without them shows no icon and no description.
            sourceView.setImageResource(AppInfo.getResources().getIdentifier("comment_device_" + item.getSource(), "drawable", AppInfo.getPackageName()));
            sourceView.setContentDescription(AppInfo.getResources().getText(AppInfo.getResources().getIdentifier("comment_device_" + item.getSource(), "string", AppInfo.getPackageName()), null));
        }
    }

    protected class ViewHolder extends ItemViewHolder {
        /**
         * Left package-private, unlike the other views, so code in this package can reach the
         * comment text.
         */
        final TextView commentText;
        private final TextView      userText;
        private final TextView      timeText;
        private final ImageView     avatarView;
        private final ImageView     adminFlagView;
        private final LinearLayout  helpfulFlagLayout;
        private final LinearLayout  imageContainer;
        private final View          progressView;

        ViewHolder(View itemView) {
            super(itemView);
            commentText = itemView.findViewById(R.id.tvComment);
            userText = itemView.findViewById(R.id.tvUser);
            timeText = itemView.findViewById(R.id.tvTime);
            avatarView = itemView.findViewById(R.id.ivUser);
            imageContainer = itemView.findViewById(R.id.llImageContainer);
            progressView = itemView.findViewById(R.id.progress);
            // HOLIDAY_GURU rows get bundled fonts and never look up the admin and helpful flags;
            // bindItem null-checks those fields for this reason.
            if (App.is(App.HOLIDAY_GURU)) {
                userText.setTypeface(TypefaceHelper.loadTypeface("OpenSans-Bold.ttf", getContext()));
                commentText.setTypeface(TypefaceHelper.loadTypeface("OpenSans-Regular.ttf", getContext()));
                this.adminFlagView = null;
                this.helpfulFlagLayout = null;
            } else {
                this.adminFlagView = itemView.findViewById(R.id.ivAdminFlag);
                this.helpfulFlagLayout = itemView.findViewById(R.id.llHelpfulFlag);
            }
            // handle clicks
            commentText.setOnTouchListener(new GestureTouchListener(getContext()) {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // A single tap on the comment text counts as a click on the whole row.
                    // Returning true consumes the tap.
                    onItemClick(itemView, getDataPosition());
                    return true;
                }
            });
            // open user profile
            if (avatarView != null && App.hasUserProfiles()) {
                // The bUser view is looked up only when an avatar exists and profiles are enabled,
                // and it is assumed to be in that layout.
                itemView.findViewById(R.id.bUser).setOnClickListener(v -> openProfile(getDataPosition()));
            }
        }

        @Override
        public void bindItem(int position, Comment item) {
            int textColor = getCommentColor(item);
            // Emoticons are replaced before the HTML is parsed. Images inside the HTML get empty
            // ColorDrawable placeholders, so nothing inside the text loads from the network.
            String comment = Emoticons.replaceEmoticons(item.getContent().trim());
            Spanned spanned = AppUtils.htmlToSpannedWithHandlers(comment, text -> new ColorDrawable(), null);
            // Trimming after conversion removes blank space that the HTML conversion leaves at
            // either end, such as trailing paragraph breaks.
            commentText.setText(AppUtils.trimWhitespace(spanned, 0, spanned.length()));
            // Shared links are labelled with the comment id. The last flag is false only in
            // MY_TOP_DEALS.
            SelectableLinkMovementMethod.setSelectableLinks(commentText, "comment - " + item.getId() + " - ",
                    SharePostReceiver.class, CommentsList.this.getActivity(), App.isNot(App.MY_TOP_DEALS));
            commentText.setTextColor(textColor);
            String user = item.getAuthorName();
            // An author with no name is shown with the localized guest label.
            if (TextUtils.isEmpty(user)) {
                user = AppInfo.getResources().getString(R.string.guest);
            } else {
                // && binds tighter than ||, so the test is: MY_TOP_DEALS with author id 0, or
                // MONSTER_DEALZ with no user object. For example, name X becomes "X (guest
                // label)".
                if (App.is(App.MY_TOP_DEALS) && item.getAuthorId() == 0 ||
                        App.is(App.MONSTER_DEALZ) && item.getUser() == null) {
                    user += " (" + AppInfo.getResources().getString(R.string.guest) + ")";
                }
            }
            userText.setText(user);
            userText.setTextColor(textColor);
            if (App.is(App.HOLIDAY_GURU)) {
                int backGround;
                // The displayed name is compared here; in HOLIDAY_GURU no guest suffix is added,
                // so the raw author name is matched against the brand names and the signed-in
                // username.
                if ("urlaubsguru".equalsIgnoreCase(user) || "holidayguru".equalsIgnoreCase(user)) {
                    backGround = AppInfo.getColor(R.color.accent);
                } else if (user.equals(AccountManager.getUsername())) {
                    backGround = Color.parseColor("#ffea00");
                } else {
                    backGround = Color.parseColor("#ebebeb");
                }
                userText.setBackgroundColor(backGround);
            } else if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS)) {
                // An author id of 0 means a guest, shown in italics; registered authors are shown
                // in bold.
                userText.setTypeface(null, (item.getAuthorId() == 0) ? Typeface.ITALIC : Typeface.BOLD);
            } else if (App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ)) {
                userText.setTypeface(null, (item.getUser() == null) ? Typeface.ITALIC : Typeface.BOLD);
            }
            // For staff the accent colour replaces the colour set above. The flag views are
            // null-checked because some holders skip the lookup and some layouts may not contain
            // them.
            if (App.is(App.DEAL_DOCTOR, App.MONSTER_DEALZ)) {
                if (item.getUser() != null && item.getUser().isStaff())
                    userText.setTextColor(AppInfo.getColor(R.color.accent));
                if (adminFlagView != null)
                    adminFlagView.setVisibility((item.getUser() != null && item.getUser().isStaff()) ? View.VISIBLE : View.GONE);
                if (helpfulFlagLayout != null)
                    helpfulFlagLayout.setVisibility(item.isHelpfulAnswer() ? View.VISIBLE : View.GONE);
            }
            // Comments older than 24 hours get an absolute date. A creation time in the future
            // gives a negative difference and falls into the relative branch.
            long diff = System.currentTimeMillis() - item.getCreatedAt().getTime();
            if (diff > DateUtils.DAY_IN_MILLIS) {
                // show absolute date
                timeText.setText(DateFormatter.formatRelativeDefault(item.getCreatedAt(), DateFormatter.Format.DATE_TIME));
            } else {
                // show relative date
                timeText.setText(DateUtils.getRelativeTimeSpanString(item.getCreatedAt().getTime(),
                        System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
            }
            if (avatarView != null) {
                // The placeholder depends on whether the author is registered. The circle
                // transformation's key includes the author id, and MY_TOP_DEALS shows avatars
                // without it.
                ImageLoader.loadImage(item.getAvatar(), avatarView, progressView,
                        (item.getAuthorId() > 0) ? R.drawable.default_thumb_avatar_user : R.drawable.default_thumb_avatar_guest,
                        getRecyclerView(), (App.is(App.MY_TOP_DEALS)) ? null : new CircleTransformation("user_" + item.getAuthorId()));
            }
            // remove previous images
            imageContainer.removeAllViews();
            // Holders are recycled, so images from the previous bind were removed just above
            // before new ones are added.
            List<Comment.CommentImage> images = item.getImages();
            if (images != null) {
                // One thumbnail view is inflated for each image on every bind. Tapping it opens
                // the full-size URL in an image dialog through showFragmentOnce.
                for (Comment.CommentImage image : images) {
                    // inflate view
                    View itemView = getLayoutInflater().inflate(R.layout.item_comment_image, imageContainer, false);
                    itemView.setOnClickListener(v ->
                            getToolbarActivity().showFragmentOnce(DialogScreen.IMAGE.createDialog().setTextArg(image.getFullUrl())));
                    // load the image
                    ImageLoader loader = new ImageLoader(image.getThumbnailUrl(), itemView.findViewById(R.id.ivImage));
                    // Thumbnail loads are tagged with the recycler view, as the avatar load is.
                    loader.tag((Object) getRecyclerView()).execute();
                    imageContainer.addView(itemView);
                }
            }
        }
    }
}
