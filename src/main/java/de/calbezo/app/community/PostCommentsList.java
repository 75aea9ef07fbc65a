/*
 * Shows a post's comments in a paged list with a reply box beneath it, and lets the user write,
 * attach an image to and send a comment or a reply. Top-level comments arrive in pages of 15 from
 * the repository on an io thread and are observed on the main thread. Replies are fetched per
 * parent and spliced into the same item list right after that parent, and repliesCount keeps the
 * paging maths on top-level rows only. A SELECT_DETAIL event picks the post and restores per-post
 * flags and scroll position from a static cache keyed by post id, which the setters and a scroll
 * listener keep current. Sending runs from the submit button to submitComment, possibly through an
 * account dialog that answers via validate, then to postComment, whose success reloads the post or
 * refreshes the list.
 */
package de.calbezo.app.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.R;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentDao;
import de.calbezo.core.api.error.ApiError;
import de.calbezo.core.api.error.InvalidError;
import de.calbezo.core.api.error.MissingFieldError;
import de.calbezo.core.api.error.UnknownError;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.CommentResult;
import de.calbezo.core.api.response.ImageUrls;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppInfo;
import de.calbezo.core.base.AppLogger;
import de.calbezo.core.base.AppUtils;
import de.calbezo.core.base.Emoticons;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.ToastUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.InputDialogs;
import de.calbezo.core.ui.util.KeyboardUtil;
import de.calbezo.core.ui.util.MenuIconTinter;
import de.calbezo.core.ui.util.ViewSlideAnimator;

import com.octo.android.robospice.persistence.exception.SpiceException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class PostCommentsList extends CommentsList implements InputDialogs.InputValidator {
    /**
     * When true, the list is in top-level mode: base near-end paging is off, the initial load is
     * deferred, setItems scrolls to the last row and scrolling up at the top fetches more through
     * fetchComments. reloadPost sets it, requestData's success clears it and SELECT_DETAIL
     * restores it from the cache.
     */
    private boolean topLevelLoaded;
    private Group replyGroup;
    /**
     * Comment being answered, or null for a top-level comment. Only setReplyTarget sets it, and it
     * accepts only comments of the current post; its id becomes the parent id in postComment.
     */
    private Comment replyTo;
    private TextView messageView;
    private TextView authorView;
    private EditText commentInput;
    private ImageView attachButton;
    /**
     * Image waiting to be uploaded with the next comment; null means text only, and postComment
     * routes the result by this value.
     */
    private Uri attachedImage;
    private View submitButton;
    private View progressView;
    /**
     * Guards against double sending: set by the submit click or validate, cleared on each early
     * return in submitComment and after the request terminates.
     */
    private boolean submitting;
    /**
     * While either flag is set, the upward-scroll prefetch in onScrolled stays off;
     * loadingComments is also mirrored into the per-post cache.
     */
    boolean loadingComments;
    boolean loadingMore;
    Post post;
    /**
     * Number of reply rows currently spliced into the items by loadReplies and taken out by
     * collapseReplies. Page numbers subtract it so only top-level comments count: 30 rows with 6
     * open replies count as 24 loaded.
     */
    private int repliesCount = 0;

    /**
     * Static, so per-post state outlives this fragment and is shared by every instance; keyed by
     * post id, and entries are never removed here.
     */
    private static final LongSparseArray<ScrollState> stateCache = new LongSparseArray<>();

    /**
     * Returns the post's entry, creating a default one on first use; post must be non-null, as its
     * id is read.
     */
    final synchronized ScrollState getOrCreateState() {
        ScrollState state = stateCache.get(this.post.getId());
        if (state == null) {
            state = new ScrollState();
            stateCache.put(this.post.getId(), state);
        }
        return state;
    }

    /**
     * Loads one page of top-level comments and hands it to CommentPageSubscriber along with the
     * page number and flags. With overwriteExisting the loaded count is taken as 0, so the page is
     * computed as for an empty list; otherwise it is the items minus spliced replies. Without a
     * post only the refresh indicator is hidden.
     */
    private void fetchComments(boolean showMessage, final boolean overwriteExisting) {
        if (post == null) {
            hideRefresh();
            return;
        }
        loadingMore = true;
        showRefresh();
        final int page = ContentDao.remainingPageCount(overwriteExisting ? 0 : getItems().size() - repliesCount, post.getTotalComments());

        // Sort order comes from a preference whose default is ascending for three apps and
        // descending for the rest; the minus prefix asks for newest first.
        boolean ascending = Preferences.getBoolean(R.string.key_basic_comments_ascending, App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.HOLIDAY_GURU));
        String sorting = ascending ? "created_at" : "-created_at";

        // The subscriber joins the fragment's CompositeDisposable so it can be disposed together
        // with the fragment's other requests.
        CompositeDisposable disposables = getDisposables();
        Single<CommentList> observable = Repository.getInstance(requireContext())
                .getComments(post.getId(), page, 15, sorting, "toplevel")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        CommentPageSubscriber subscriber = new CommentPageSubscriber(this, page, overwriteExisting, showMessage);
        observable.subscribe(subscriber);
        disposables.add(subscriber);
    }

    /**
     * Counts the new comment locally and drops the cached comments so the next load fetches fresh
     * ones. Two apps reload the post at once, keeping the comment list only while isLoading() is
     * true; the rest wait the platform's short animation time and then refresh.
     */
    private void refreshAfterSubmit() {
        post.setCommentCount(post.getCommentCount() + 1);
        post.setComments(null);
        if (App.is(App.MY_TOP_DEALS, App.HOLIDAY_GURU)) {
            reloadPost(isLoading());
        } else {
            int pauseInMillis = AppInfo.getResources().getInteger(android.R.integer.config_shortAnimTime);
            ScreenFragment.createMainHandler().postDelayed(this::refresh, pauseInMillis);
        }
    }

    /**
     * Clears the input and the reply target only while active, but always removes the saved draft
     * text so it is not restored later.
     */
    private void resetReplyForm() {
        updateInputState();
        if (isActive()) {
            if (commentInput != null) {
                commentInput.setText("");
            }
            setReplyTarget(null);
        }
        Preferences.removeValue(R.string.key_comment_text);
    }

    private void showGuestLoginError() {
        // Shows the guest error and opens the login dialog, at most once at a time.
        showMessageRes(R.string.app_error_commenting_as_guest);
        getToolbarActivity().showFragmentOnce(DialogScreen.LOGIN.createDialog());
    }

    /**
     * Runs on the main thread after the click delay. Each early return clears submitting so the
     * button works again: an empty text marks the input with an error style, and an image on a
     * slow connection is refused. A missing username or email opens an account dialog whose answer
     * comes back through validate.
     */
    private void submitComment() {
        String text = getTrimmedText(commentInput);
        applyTextStyles(commentInput);
        if (text.isEmpty()) {
            setTextStyle(commentInput, R.string.app_error_no_comment);
            submitting = false;
            return;
        }
        if (attachedImage != null && AppUtils.isSlowConnection(getContext())) {
            showMessageRes(R.string.app_error_image_slow_network);
            submitting = false;
            return;
        }
        // Only username and email decide whether to post; the login state is passed on so the
        // dialog can turn guests away.
        boolean loggedIn = AccountManager.isLoggedIn();
        boolean hasUsername = AccountManager.getUsername() != null;
        boolean hasEmail = AccountManager.getEmail() != null;
        if (hasUsername && hasEmail) {
            postComment(text);
        } else {
            submitting = false;
            showCommentAuthDialog(hasUsername, loggedIn, hasEmail);
        }
    }

    /**
     * Enables or disables input, attach and submit together, and a null post counts as open. The
     * enabled hint names the current display name. Nothing changes while inactive.
     */
    private void updateInputState() {
        if (isActive()) {
            if (post == null || post.isCommentsOpen()) {
                if (commentInput != null) {
                    commentInput.setEnabled(true);
                    commentInput.setHint(AppInfo.getResources().getString(R.string.comment_as, AccountManager.getDisplayName()));
                }
                if (attachButton != null) {
                    attachButton.setEnabled(true);
                }
                if (submitButton != null) {
                    submitButton.setEnabled(true);
                }
            } else {
                if (commentInput != null) {
                    commentInput.setEnabled(false);
                    commentInput.setHint(R.string.comments_deactivated);
                }
                if (attachButton != null) {
                    attachButton.setEnabled(false);
                }
                if (submitButton != null) {
                    submitButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void requestData() {
        // A missing or expired post loads nothing.
        if (post == null || post.isExpired()) return;
        CompositeDisposable disposables = getDisposables();
        Single<Post> observable = Repository.getInstance(requireContext())
                .fetchPostById(post.getId(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // On success the flags are reset to normal paging (top-level mode off, loading comments,
        // loading flag false) before the fresh post is merged and the base load runs.
        DisposableSingleObserver<Post> observer = new DisposableSingleObserver<Post>() {
            @Override
            public void onSuccess(Post freshPost) {
                setTopLevelLoaded(false);
                setLoadingComments(true);
                setLoading(false);
                freshPost.setComments(null);
                broadcastPostUpdate(freshPost);
                PostCommentsList.super.requestData();
            }

            @Override
            public void onError(Throwable e) {
                showMessageRes(R.string.app_error_comments);
                hideRefresh();
            }
        };
        observable.subscribe(observer);
        disposables.add(observer);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_comments_list;
    }

    /**
     * Once top-level mode is on, the base class is told to defer its initial load.
     */
    @Override
    protected boolean isInitialLoadDeferred() {
        return topLevelLoaded;
    }

    /**
     * Saves the draft for initViews and SELECT_DETAIL to restore: reply target, trimmed text, and
     * the image URI as a string, or null when there is none.
     */
    @Override
    public void onPause() {
        String text = getTrimmedText(commentInput);
        Preferences.putObject(R.string.key_comment_reply, replyTo);
        Preferences.putString(R.string.key_comment_text, text);
        Preferences.putString(R.string.key_comment_image, attachedImage != null ? attachedImage.toString() : null);
        super.onPause();
    }

    /**
     * Redoes the input state after resuming so enabled state and hint match the current post and
     * account.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateInputState();
    }

    /**
     * Uses the post's cached comment list, which is null when nothing is cached yet. The progress
     * view is hidden only when a list exists or there is no post.
     */
    @Override
    public List<Comment> getEmptyItems() {
        if (post != null) {
            if (post.getComments() != null) setProgressVisible(false);
            return post.getComments();
        } else {
            setProgressVisible(false);
            return super.getEmptyItems();
        }
    }

    @Override
    protected int getEmptyLayoutId() {
        // Three apps use a dedicated empty-comments row layout.
        return App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MEIN_BABY_123) ? R.layout.item_empty_comments : super.getEmptyLayoutId();
    }

    /**
     * The no-comments texts apply only when the post reports zero comments; in any other case the
     * base class's texts are shown.
     */
    @Override
    protected int getNoEntriesSubTextId() {
        return post != null && post.getCommentCount() == 0 ? R.string.no_comments_sub : super.getNoEntriesSubTextId();
    }

    @Override
    protected int getNoEntriesTextId() {
        return post != null && post.getCommentCount() == 0 ? R.string.no_comments : super.getNoEntriesTextId();
    }

    /**
     * Sends the comment and, if an image is attached, uploads it afterwards for the new comment.
     * One request is built and shared, and two filtered branches then handle the text-only and the
     * image case, so exactly one of them receives the result.
     */
    private void postComment(final String text) {
        Repository repository = Repository.getInstance(requireContext().getApplicationContext());
        // Maps API errors to messages in this order. A session_id field on a missing-field or
        // invalid error needs a login. An invalid, already registered username shows a generic
        // error to logged-in users; for guests it clears the username and asks for a new one. An
        // unknown error on a Comment resource with field unknown counts as spam. Any other
        // ApiError gets the generic message. Other throwables show nothing here and are only
        // logged by the subscribers.
        Consumer<Throwable> errorHandler = e -> {
            if (e instanceof ApiError) {
                if (e instanceof MissingFieldError || e instanceof InvalidError) {
                    if (((ApiError) e).getField().contains("session_id")) {
                        showGuestLoginError();
                        return;
                    }
                }
                if (e instanceof InvalidError) {
                    InvalidError ie = (InvalidError) e;
                    if (ie.getField().contains("username") && ie.getReason().contains("registered")) {
                        if (AccountManager.isLoggedIn()) {
                            showMessageRes(R.string.app_error_unexpected);
                            return;
                        }
                        AccountManager.setUsername(null);
                        updateInputState();
                        showMessageRes(R.string.error_user_username_already_exists);
                        showCommentAuthDialog(false, false, AccountManager.getEmail() != null);
                        return;
                    }
                }
                if (e instanceof UnknownError) {
                    UnknownError ue = (UnknownError) e;
                    if (ue.getResource().contains("Comment") && ue.getField().contains("unknown")) {
                        showMessageRes(R.string.app_error_comment_spam);
                        return;
                    }
                }
                showMessageRes(R.string.app_error_unexpected);
            }
        };

        // defer builds the request only on subscription, so the body takes the username, email and
        // reply target current at that moment. cache lets both branches share one emission and one
        // request; without it each subscribe would run createComment again. doOnSubscribe,
        // doOnError and doAfterTerminate sit before cache, so each runs once per request, not once
        // per branch.
        Observable<CommentResult> submitObservable = Observable.defer((Callable<ObservableSource<CommentResult>>) () ->
                repository.createComment(
                        post.getId(),
                        replyTo == null ? null : replyTo.getId(),
                        new CommentBody(AccountManager.getUsername(), AccountManager.getEmail(), text)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(it -> {
                    setProgressVisible(true);
                    showMessageRes(R.string.comment_submitting);
                })
                .doOnError(errorHandler)
                .doOnNext(it -> {
                    Action.COMMENT_SENT.track(post.toString());
                    resetReplyForm();
                })
                .doAfterTerminate(() -> {
                    // The submit lock and the progress view are released once the request has
                    // finished, whatever the outcome.
                    submitting = false;
                    setProgressVisible(false);
                })
                .cache();

        CompositeDisposable disposables = getDisposables();
        // The filter reads attachedImage when the result arrives, not when the comment was sent.
        Observable<CommentResult> textOnlyObservable = submitObservable
                .filter(it -> attachedImage == null);
        DisposableObserver<CommentResult> textOnlySubscriber = new DisposableObserver<CommentResult>() {
            public void onComplete() {/* Nothing to do here */}

            @Override
            public void onNext(CommentResult result) {
                Action.COMMENT_SENT.track(post.toString());
                resetReplyForm();
                // Only an approved top-level comment triggers refreshAfterSubmit; an approved
                // reply just gets the success message, and a pending comment gets its own message.
                if (result.getComment().isApproved()) {
                    showMessageRes(R.string.success_comment_submit);
                    if (!result.getComment().hasParent()) {
                        // update comment counter in UI for the post itself
                        refreshAfterSubmit();
                    }
                } else {
                    showMessageRes(R.string.success_comment_submit_pending);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only logged here; user-facing messages come from errorHandler upstream.
                AppLogger.logErrorThrowable(e);
            }
        };
        textOnlyObservable.subscribe(textOnlySubscriber);
        disposables.add(textOnlySubscriber);


        // After the comment exists, the image is uploaded off the main thread with the comment's
        // text and id, and the flatMap combiner merges its URLs into the comment result. A failed
        // upload clears the image and ends this branch with an error, while the comment itself
        // stays.
        disposables = getDisposables();
        Observable<CommentResult> imageObservable = submitObservable
                .filter(it -> attachedImage != null)
                .doOnNext(it -> showMessageRes(R.string.uploading_image))
                .observeOn(Schedulers.computation())
                .flatMap(it -> repository.uploadImage(it.getText(), it.getComment().getId(), attachedImage)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnError(e -> {
                                    // The comment stands without its image. The attachment went
                                    // with its text, so sending again does not post it twice.
                                    setAttachedImage(null);
                                    showMessageRes(R.string.app_error_comment_image_create);
                                }),
                        (result, image) -> {
                            // attach the uploaded image to the created comment
                            addImageUrls(result, image);
                            return result;
                        })
                .observeOn(AndroidSchedulers.mainThread());
        DisposableObserver<CommentResult> imageSubscriber = new DisposableObserver<CommentResult>() {
            public void onComplete() {/* Nothing to do here */}

            @Override
            public void onNext(CommentResult comment) {
                Action.COMMENT_SENT.track(post.toString());
                resetReplyForm();
                // The attachment is cleared so the next comment starts without it. Unlike the
                // text-only branch, an approved reply also refreshes the post here.
                setAttachedImage(null);
                if (comment.getComment().isApproved()) {
                    refreshAfterSubmit();
                    showMessageRes(R.string.success_comment_submit);
                } else {
                    showMessageRes(R.string.success_comment_submit_pending);
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.logErrorThrowable(e);
            }
        };
        imageObservable.subscribe(imageSubscriber);
        disposables.add(imageSubscriber);
    }

    /**
     * Adds the uploaded thumbnail and full URL as one image of the created comment, so the
     * returned result carries the image.
     */
    static void addImageUrls(CommentResult result, ImageUrls image) {
        result.getComment().addImages(new Comment.CommentImage(image.getThumbnailUrl(), image.getUrl()));
    }

    /**
     * Fetches the post again, merges it and then loads top-level comments through fetchComments. A
     * local count higher than the server's is kept, so a just-posted comment stays counted: local
     * 11 against server 10 stays 11. With updateComments false, both the cached list and the shown
     * items are dropped, and fetchComments computes the page as for an empty list.
     */
    private void reloadPost(final boolean updateComments) {
        showRefresh();
        CompositeDisposable disposables = getDisposables();
        Single<Post> observable = Repository.getInstance(requireContext())
                .fetchPostById(post.getId(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        DisposableSingleObserver<Post> observer = new DisposableSingleObserver<Post>() {
            @Override
            public void onSuccess(Post freshPost) {
                if (post.getCommentCount() > freshPost.getCommentCount()) {
                    freshPost.setCommentCount(post.getCommentCount());
                }
                freshPost.setComments(updateComments ? post.getComments() : null);
                broadcastPostUpdate(freshPost);
                // Calls the base setItems directly, skipping this class's override with its
                // loading and scroll logic.
                if (!updateComments) PostCommentsList.super.setItems(null);
                // If isLoading() is false, the list enters top-level mode: topLevelLoaded on,
                // loadingComments off and the loading flag set.
                if (!isLoading()) {
                    setTopLevelLoaded(true);
                    setLoadingComments(false);
                    setLoading(true);
                }
                fetchComments(true, updateComments);
            }

            @Override
            public void onError(Throwable e) {
                showMessageRes(R.string.app_error_comments);
                hideRefresh();
            }
        };
        observable.subscribe(observer);
        disposables.add(observer);
    }

    /**
     * Safe to call before initViews has found the view.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Mirrors the flag into the post's cache entry so SELECT_DETAIL restores it when the same post
     * is shown again; without a post only the field changes.
     */
    private synchronized void setTopLevelLoaded(boolean topLevelLoaded) {
        this.topLevelLoaded = topLevelLoaded;
        if (post != null) {
            getOrCreateState().topLevelLoaded = topLevelLoaded;
        }
    }

    /**
     * Non-reply rows keep the type the base class gives them; types 0 and 1 get layouts with a
     * replies toggle, and 2 marks replies.
     */
    private static final int REPLY_VIEW_TYPE = 2;

    @Override
    protected int getLayoutId(int viewType) {
        switch (viewType) {
            case 0:
                return R.layout.item_comment_with_answers;
            case 1:
                return R.layout.item_comment_with_source_and_answers;
            case REPLY_VIEW_TYPE:
                return R.layout.item_comment_with_parent;
            default:
                return super.getLayoutId(viewType);
        }
    }

    @Override
    protected int getDataItemType(int position) {
        // position is an index into getItems(); a reply always gets type 2, whatever the base
        // class would return.
        Comment item = getItems().get(position);
        if (item.hasParent()) {
            return REPLY_VIEW_TYPE;
        }

        return super.getDataItemType(position);
    }

    /**
     * The flag is also stored as allLoaded in the post's cache entry, and SELECT_DETAIL passes it
     * back through super.setLoading, so it survives switching posts.
     */
    @Override
    protected synchronized void setLoading(boolean loading) {
        super.setLoading(loading);
        if (post != null) {
            getOrCreateState().allLoaded = loading;
        }
    }

    /**
     * In top-level mode the base class's near-end paging is off; more comments then come from the
     * scroll and jump handlers.
     */
    @Override
    protected boolean isNearEnd(int pos) {
        return !topLevelLoaded && super.isNearEnd(pos);
    }

    /**
     * Mirrored into the cache in the same way as setTopLevelLoaded.
     */
    private synchronized void setLoadingComments(boolean loadingComments) {
        this.loadingComments = loadingComments;
        if (post != null) {
            getOrCreateState().loadingComments = loadingComments;
        }
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case SELECT_DETAIL: {
                hideRefresh();
                // A missing intent or id gives id 0, meaning no post. The post is looked up by
                // text and id first, then by id alone; if neither finds it, post stays null and
                // only the refresh indicator has been hidden.
                final long id = intent != null ? intent.getLongExtra("item", 0) : 0;
                final String text = intent != null ? intent.getStringExtra("text") : null;
                post = id > 0 && text != null ? ContentDao.findPost(text, id) : null;
                if (post == null && id > 0) {
                    post = ContentDao.getPost(id);
                }
                if (post != null) {
                    // The flags come from the post's cache entry; super.setLoading is used so the
                    // value is restored without the override storing it again.
                    ScrollState state = getOrCreateState();
                    topLevelLoaded = state.topLevelLoaded;
                    loadingComments = state.loadingComments;
                    super.setLoading(state.allLoaded);
                    int scrollPosition = state.scrollPosition;
                    if (isActive()) {
                        updateInputState();
                        setReplyTarget(Preferences.getObject(R.string.key_comment_reply, Comment.class));
                        // A draft that is only a mention prefix such as "@someone:" is dropped;
                        // "@someone: thanks" is kept, since the whole text must match.
                        if (getTrimmedText(commentInput).matches("@[^:]*:")) {
                            commentInput.setText("");
                        }
                        applyTextStyles(commentInput);
                        // Cached comments are shown at once, and the saved scroll position is
                        // restored when it falls inside the adapter's rows: 20 items with one
                        // header and one footer accept positions 0 to 21. Without a cache the base
                        // load starts.
                        setItems(getEmptyItems());
                        if (post.getComments() != null) {
                            if (-1 < scrollPosition && scrollPosition < getItems().size() + getHeaderCount() + getFooterCount()) {
                                getLinearLayoutManager().scrollToPositionWithOffset(scrollPosition, 0);
                            }
                        } else {
                            showRefresh();
                            super.requestData();
                        }
                    }
                }
                break;
            }
            case LOGIN:
            case LOGOUT:
                // Login and logout only change the input's hint and enabled state.
                updateInputState();
                break;
            default:
                super.handleEvent(event, intent);
                break;
        }
    }

    @Override
    public void requestPage(final boolean loadIfEmpty) {
        if (post == null) {
            hideRefresh();
            return;
        }
        if (loadIfEmpty) {
            showRefresh();
        } else {
            showPagingIndicator();
        }
        final int page = ContentDao.categoryPageCount(getItems().size() - repliesCount, loadIfEmpty);

        boolean ascending = Preferences.getBoolean(R.string.key_basic_comments_ascending, App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.HOLIDAY_GURU));
        String sorting = ascending ? "created_at" : "-created_at";

        // handleResult keeps the post's cached list in step: a refresh or an empty cache replaces
        // it, and a later page is appended. The base callback updates the items and reports
        // failures with the comments error text.
        final PaginationCallback<Comment, CommentList> callback = new PaginationCallback<Comment, CommentList>(this, loadIfEmpty, R.string.app_error_comments) {
            @Override
            protected void handleResult(CommentList commentsResult) {
                if (post != null) {
                    if (isRefresh() || post.getComments() == null) {
                        post.setComments(commentsResult);
                    } else {
                        post.getComments().addAll(commentsResult);
                    }
                }
            }

            @Override
            public void onSuccess(CommentList result) {
                super.onSuccess(result);
                if (isRefresh() && getRecyclerView() != null) {
                    getRecyclerView().smoothScrollToPosition(toAdapterPosition(0));
                }
                setProgressVisible(false);
            }

            @Override
            public void beforeFailure(SpiceException e) {
                super.beforeFailure(e);
                setProgressVisible(false);
            }
        };
        CompositeDisposable disposables = getDisposables();
        Single<CommentList> observable = Repository.getInstance(requireContext())
                .getComments(post.getId(), page, 15, sorting, "toplevel")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Adapts the Rx result to the callback; no SpiceException exists on error, so null is
        // passed after logging.
        DisposableSingleObserver<CommentList> observer = new DisposableSingleObserver<CommentList>() {
            @Override
            public void onSuccess(CommentList commentSingleResponse) {
                callback.onRequestSuccess(commentSingleResponse);
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.logErrorThrowable(e);
                callback.onRequestFailure(null);
            }
        };
        observable.subscribe(observer);
        disposables.add(observer);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        progressView = view.findViewById(R.id.progress);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // remember position while settling or when idle
                if (newState == 2
                        || newState == 0 && post != null) {
                    // RecyclerView state 2 is settling and 0 is idle; since && binds tighter than
                    // ||, settling saves the position regardless of post, while idle saves it only
                    // with a post.
                    getOrCreateState().scrollPosition = getLinearLayoutManager().findFirstVisibleItemPosition();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // pre-load loaded comments upon scrolling up
                if (dy < 0
                        && getLinearLayoutManager() != null
                        && topLevelLoaded
                        && !loadingComments
                        && !loadingMore
                        && usesToolbar()
                        && !getItems().isEmpty()
                        && AppUtils.isNetworkConnected(getContext())) {
                    // The prefetch fires only when the first fully visible row is data row 0, the
                    // top of the loaded comments, and it does not overwrite the existing items.
                    int scrollPosition = toDataPosition(getLinearLayoutManager().findFirstCompletelyVisibleItemPosition());
                    if (scrollPosition == 0) {
                        fetchComments(false, false);
                        return;
                    }
                }
                // reload post upon scrolling down to the last comment
                if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.HOLIDAY_GURU)
                        && dy > 0
                        && getLinearLayoutManager() != null
                        && isLoading()
                        && usesToolbar()
                        && !getItems().isEmpty()
                        && AppUtils.isNetworkConnected(getContext())) {
                    // In three apps, reaching the last data row while isLoading() is true reloads
                    // the post and keeps the current comments.
                    int scrollPosition = toDataPosition(getLinearLayoutManager().findLastVisibleItemPosition());
                    if (scrollPosition == getItems().size() -1 ) {
                        reloadPost(true);
                    }
                }
            }
        });
        // Scroll comment list when tapping jump buttons
        View bJumpScrollStart = view.findViewById(R.id.bJumpScrollStart);
        ToastUtils.enableToastOnLongClick(bJumpScrollStart);
        // In top-level mode with no comment load running, the start button refreshes, and only
        // with a toolbar; otherwise it scrolls to the first data row.
        bJumpScrollStart.setOnClickListener(it -> {
            // either scroll to top or refresh
            if (topLevelLoaded && !loadingComments) {
                if (usesToolbar()) refresh();
            } else {
                getRecyclerView().smoothScrollToPosition(toAdapterPosition(0));
            }
        });
        View bJumpScrollEnd = view.findViewById(R.id.bJumpScrollEnd);
        ToastUtils.enableToastOnLongClick(bJumpScrollEnd);
        // Scrolls to the last row in top-level mode or while isLoading() is true; otherwise
        // reloads the post and drops the shown comments.
        bJumpScrollEnd.setOnClickListener(it -> {
            // either scroll to end or continue to load comments
            if (topLevelLoaded || isLoading()) {
                getRecyclerView().smoothScrollToPosition(toAdapterPosition(getItems().size() - 1));
            } else if (post != null && usesToolbar()) {
                reloadPost(false);
            }
        });
        // Hide jump buttons on large scroll jumps, show them again after a pause
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean startHidden, endHidden;
            // 56 dp in pixels; at density 3 a single scroll step over 168 px hides a button,
            // upward steps the start button and downward steps the end button.
            private final int threshold = (int) (56 * AppInfo.getResources().getDisplayMetrics().density);
            // Each pending show-again runnable stores its hashCode as a token and acts only if it
            // is still the latest. Any scroll state other than idle zeroes the tokens, so a
            // runnable posted before the user scrolled again does nothing.
            private int startToken, endToken;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == 0) {
                    if (startHidden) {
                        // After 2 seconds of idle the hidden button slides back, if the fragment
                        // is still active and the button is still hidden.
                        Runnable deactivate = new Runnable() {
                            @Override
                            public void run() {
                                if (isActive() && startHidden && hashCode() == startToken) {
                                    startHidden = false;
                                    ViewSlideAnimator.slideHorizontally(bJumpScrollStart, true, 3f);
                                }
                            }
                        };
                        startToken = deactivate.hashCode();
                        bJumpScrollStart.postDelayed(deactivate, 2_000);
                    }
                    if (endHidden) {
                        Runnable deactivate = new Runnable() {
                            @Override
                            public void run() {
                                if (isActive() && endHidden && hashCode() == endToken) {
                                    endHidden = false;
                                    ViewSlideAnimator.slideHorizontally(bJumpScrollEnd, true, 3f);
                                }
                            }
                        };
                        endToken = deactivate.hashCode();
                        bJumpScrollEnd.postDelayed(deactivate, 2_000);
                    }
                } else {
                    startToken = 0;
                    endToken = 0;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // else-if, so one scroll step hides at most one button.
                if (!startHidden && dy < -threshold) {
                    startHidden = true;
                    ViewSlideAnimator.slideHorizontally(bJumpScrollStart, false, 3f);
                } else if (!endHidden && dy > threshold) {
                    endHidden = true;
                    ViewSlideAnimator.slideHorizontally(bJumpScrollEnd, false, 3f);
                }
            }
        });
        // Init reply box
        commentInput = view.findViewById(R.id.etComment);
        // Restores the saved draft text and reply target; setReplyTarget drops a saved target that
        // is not from the current post, including while post is still null.
        commentInput.setText(Preferences.getString(R.string.key_comment_text));
        authorView = view.findViewById(R.id.tvAuthored);
        messageView = view.findViewById(R.id.tvMessage);
        replyGroup = view.findViewById(R.id.replyBox);
        setReplyTarget(Preferences.getObject(R.string.key_comment_reply, Comment.class));
        view.findViewById(R.id.bRemoveReply).setOnClickListener(it -> setReplyTarget(null));
        // Init tool buttons
        attachButton = view.findViewById(R.id.bAttachImage);
        // HOLIDAY_GURU gets an empty attach button with no click listener, and setAttachedImage
        // does nothing there, so that app never sets an image here.
        if (App.is(App.HOLIDAY_GURU)) {
            attachButton.setImageResource(0);
        } else {
            ToastUtils.enableToastOnLongClick(attachButton);
            // Toggles: with no image it asks for one through registerImageProvider, whose answer
            // arrives in onImageReceived; with an image it removes it.
            attachButton.setOnClickListener(it -> {
                if (attachedImage == null) {
                    registerImageProvider();
                } else {
                    setAttachedImage(null);
                    showMessageRes(R.string.success_remove_image);
                }
            });
            setAttachedImage(AppUtils.parseUri(Preferences.getString(R.string.key_comment_image)));
        }
        submitButton = view.findViewById(R.id.bSubmit);
        ToastUtils.enableToastOnLongClick(submitButton);
        // Needs a post and a free lock. The click takes the lock, hides the keyboard and waits the
        // medium animation time before submitComment; taps in between do nothing because
        // submitting is already set.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                if (post != null && !submitting) {
                    submitting = true;
                    applyTextStyles(commentInput);
                    AppInfo.hideKeyboard(getActivity());
                    final Handler handler = ScreenFragment.createMainHandler();
                    final long pauseInMillis = AppInfo.getResources().getInteger(android.R.integer.config_mediumAnimTime);
                    handler.postDelayed(() -> PostCommentsList.this.submitComment(), pauseInMillis);
                }
            }
        });
    }

    @Override
    protected RecyclerScreenFragment<Comment>.ItemViewHolder createViewHolder(View view, int viewType) {
        switch (viewType) {
            case 0:
                return new ToggleRepliesViewHolder(view);
            case 1:
                return new SourceDeviceViewHolder(view);
            case REPLY_VIEW_TYPE:
                return new ToggleRepliesViewHolder(view);
            default:
                return super.createViewHolder(view, viewType);
        }

    }

    /**
     * Merges the fresh data into the current post through ContentDao and posts CONTENT_REFRESHED
     * with the post id to the active activities.
     */
    private void broadcastPostUpdate(final Post freshPost) {
        ContentDao.mergePost(post, freshPost);
        AppEvent.CONTENT_REFRESHED.postToActiveActivities(getToolbarActivity(), new Intent().putExtra("item", freshPost.getId()));
    }

    @Override
    public void setItems(List<Comment> data) {
        super.setItems(data);
        if (post != null && post.getTotalComments() <= 15) {
            setLoading(true);
        }
        if (getRecyclerView() != null && !getItems().isEmpty() && topLevelLoaded) {
            getRecyclerView().smoothScrollToPosition(toAdapterPosition(getItems().size() - 1));
        }
    }

    /**
     * Adds a reply button and a show/hide-replies toggle. repliesExpanded belongs to the holder,
     * not to the comment, so bindItem recomputes it from the list on each bind, as RecyclerView
     * reuses holders.
     */
    private class ToggleRepliesViewHolder extends ViewHolder {
        private final Button replyButton;
        private final Button toggleButton;

        private boolean repliesExpanded;

        private ToggleRepliesViewHolder(View view) {
            super(view);
            replyButton = view.findViewById(R.id.bReply);
            toggleButton = view.findViewById(R.id.bToggleAnswers);
        }

        @Override
        public void bindItem(int position, final Comment comment) {
            super.bindItem(position, comment);
            // A listener returning false consumes no touch and replaces any listener set earlier.
            commentText.setOnTouchListener((v, event) -> false);
            // Replies and comments without replies hide the toggle; a parent with replies shows
            // it, expanded when its replies are already in the list.
            if (comment.hasParent()) {
                toggleButton.setVisibility(View.GONE);
                repliesExpanded = false;
                updateToggleText(comment);
            } else if (comment.hasReplies()) {
                toggleButton.setVisibility(View.VISIBLE);
                repliesExpanded = hasVisibleReplies(comment);
                updateToggleText(comment);
            } else {
                toggleButton.setVisibility(View.GONE);
                repliesExpanded = false;
                updateToggleText(comment);
            }
            // A click whose bound position is outside the current items does nothing; otherwise it
            // sets the reply target and opens the keyboard on the input.
            replyButton.setOnClickListener(v -> {
                if (position > -1 && position < getItems().size()) {
                    setReplyTarget(comment);
                    KeyboardUtil.showKeyboard(getActivity(), commentInput);
                }
            });
            // State and label flip at once, before any replies arrive, since loading them is
            // asynchronous.
            toggleButton.setOnClickListener(v -> {
                if (!repliesExpanded) {
                    loadReplies(comment);
                } else {
                    collapseReplies(comment);
                }
                repliesExpanded = !repliesExpanded;
                updateToggleText(comment);
            });
        }

        private void updateToggleText(Comment comment) {
            // Pluralised by the comment's count, which is also the number shown: 1 picks the
            // singular form, 3 the plural.
            int pluralsResource = repliesExpanded ? R.plurals.comment_hide_answers_tpl : R.plurals.comment_show_answers_tpl;
            toggleButton.setText(AppInfo.getResources()
                    .getQuantityString(pluralsResource, comment.getCommentCount(), comment.getCommentCount()));
        }

        /**
         * True if the list's first row or the row right after the comment is a reply to it; a
         * comment missing from the list counts as collapsed.
         */
        private boolean hasVisibleReplies(Comment comment) {
            List<Comment> comments = getItems();
            int index = comments.indexOf(comment);
            if (index == -1) return false;
            Comment first = comments.get(0);
            if (first.hasParent() && first.getParentId().equals(comment.getId())) {
                return true;
            }
            if (index + 1 < comments.size()) {
                Comment next = comments.get(index + 1);
                return next.hasParent() && next.getParentId().equals(comment.getId());
            }
            return false;
        }

        /**
         * Fetches the parent's replies in the user's sort order, passing the parent's comment
         * count, and inserts them right after the parent in order: a parent at 3 with two replies
         * puts them at 4 and 5. repliesCount grows by the number received, so paging still counts
         * only top-level rows.
         */
        private void loadReplies(final Comment parent) {
            boolean ascending = Preferences.getBoolean(R.string.key_basic_comments_ascending, App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.HOLIDAY_GURU));
            String sort = ascending ? "created_at" : "-created_at";
            CompositeDisposable disposables = getDisposables();
            Single<CommentList> observable = Repository.getInstance(requireContext().getApplicationContext())
                    .getCommentsPage(parent.getId(), parent.getCommentCount(), sort, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            DisposableSingleObserver<CommentList> subscriber = new DisposableSingleObserver<CommentList>() {
                @Override
                public void onSuccess(CommentList result) {
                    repliesCount += result.size();
                    // The index is taken when the result arrives; if the parent is gone it is -1
                    // and the replies go in from index 0.
                    int index = getItems().indexOf(parent);
                    for (int i = 0; i < result.size(); i++) {
                        getItems().add(index + 1 + i, result.get(i));
                    }
                    // The adapter is notified only when it exists and the RecyclerView is not
                    // computing a layout.
                    if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                        getAdapter().notifyItemRangeInserted(index + 1, result.size());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    AppLogger.logErrorThrowable(e);
                }
            };
            observable.subscribe(subscriber);
            disposables.add(subscriber);
        }

        private void collapseReplies(final Comment parent) {
            // Removes only the unbroken run of this parent's reply rows right after it, so other
            // comments stay.
            int index = getItems().indexOf(parent);
            // The parent's replies are the rows right after it whose parent it is. Their number can
            // differ from the parent's comment count, which was read before they were loaded.
            int count = 0;
            while (index + count + 1 < getItems().size() && getItems().get(index + count + 1).hasParent()
                    && getItems().get(index + count + 1).getParentId().equals(parent.getId())) {
                count++;
            }
            // Items are removed from the highest index down so earlier indices don't shift; parent
            // at 3 with 2 replies removes index 5, then 4.
            if (index + count < getItems().size()) {
                // repliesCount is never allowed to go negative; if it is already lower than the
                // number of rows removed, it stays unchanged.
                if (repliesCount - count >= 0) {
                    repliesCount -= count;
                }
                for (int i = count; i > 0; i--) {
                    getItems().remove(index + i);
                }
                // Same notification guard as in loadReplies.
                if (getAdapter() != null && !getRecyclerView().isComputingLayout()) {
                    getAdapter().notifyItemRangeRemoved(index + 1, count);
                }
            }
        }
    }

    /**
     * Shows an icon and content description picked by the comment's source, found by the resource
     * name "comment_device_" plus the source. getIdentifier returns 0 when no such resource
     * exists; the image is then cleared, and getText with a null default gives no description.
     */
    private class SourceDeviceViewHolder extends ToggleRepliesViewHolder {
        private final ImageView sourceIcon;

        private SourceDeviceViewHolder(View view) {
            super(view);
            sourceIcon = view.findViewById(R.id.ivSource);
            // A tap shows the icon's description as a toast near it, and a long-press does the
            // same.
            sourceIcon.setOnClickListener(ToastUtils::showToastNearView);
            ToastUtils.enableToastOnLongClick(sourceIcon);
        }

        @Override
        public void bindItem(int position, Comment comment) {
            super.bindItem(position, comment);
            sourceIcon.setImageResource(AppInfo.getResources()
                    .getIdentifier("comment_device_" + comment.getSource(), "drawable", AppInfo.getPackageName()));
            sourceIcon.setContentDescription(AppInfo.getResources()
                    .getText(AppInfo.getResources()
                            .getIdentifier("comment_device_" + comment.getSource(), "string", AppInfo.getPackageName()), null));
        }
    }

    /**
     * Per-post values held in stateCache. A scrollPosition of -1 means none is saved;
     * loadingComments starts true and the other flags start false.
     */
    static class ScrollState {
        int scrollPosition = -1;
        private boolean topLevelLoaded = false;
        private boolean loadingComments = true;
        private boolean allLoaded = false;

        private ScrollState() {}
    }

    @Override
    public void onImageReceived(Uri imageUri) {
        setAttachedImage(imageUri);
        showMessageRes(R.string.success_attach_image);
    }

    @Override
    public SparseIntArray validate(String... params) {
        if (AccountManager.getUsername() == null) {
            AccountManager.setUsername(params[0]);
            if (params.length > 1) {
                AccountManager.setEmail(params[1]);
            }
        } else if (AccountManager.getEmail() == null) {
            AccountManager.setEmail(params[0]);
        }
        getToolbarActivity().dispatchEvent(AppEvent.UPDATE_USER);
        if (!submitting) {
            submitting = true;
            commentInput.setHint(AppInfo.getResources().getString(R.string.comment_as, params[0]));
            postComment(getTrimmedText(commentInput));
        }
        return null;
    }

    @Override
    protected boolean isCacheExpired() {
        return false;
    }

    @Override
    protected boolean isBottomPaddingEnabled() {
        return false;
    }

    @Override
    protected int getCommentColor(Comment comment) {
        if (App.is(App.MY_TOP_DEALS) && post != null && comment.getCreatedAt().before(post.getCreatedAt())) {
            return AppInfo.getColor(R.color.darker_gray);
        }
        return super.getCommentColor(comment);
    }

    @Override
    public boolean isTrackable() {
        return false;
    }

    @Override
    protected boolean shouldSelect(int position) {
        return false;
    }

    @Override
    public Screen getDetailScreen() {
        return null;
    }

    /**
     * Keeps the field and the attach button in step: add icon with the input tint when empty,
     * remove icon with the accent tint when an image is set. Does nothing in HOLIDAY_GURU.
     */
    private void setAttachedImage(final Uri imagePath) {
        if (App.isNot(App.HOLIDAY_GURU)) {
            attachedImage = imagePath;
            if (imagePath == null) {
                attachButton.setImageResource(R.drawable.ic_image_add_24dp);
                attachButton.setContentDescription(AppInfo.getResources().getString(R.string.attach_image));
                MenuIconTinter.setImageViewTint(attachButton, R.color.inputForeground);
            } else {
                attachButton.setImageResource(R.drawable.ic_image_remove_24dp);
                attachButton.setContentDescription(AppInfo.getResources().getString(R.string.remove_image));
                MenuIconTinter.setImageViewTint(attachButton, R.color.accent);
            }
        }
    }

    /**
     * Sets or clears the reply target and keeps it saved. A comment from another post, or any
     * comment while post is null, is handled as null, which clears the target and the saved value.
     * The reply box views are touched only once they exist.
     */
    private void setReplyTarget(Comment comment) {
        if (comment == null) {
            Preferences.removeValue(R.string.key_comment_reply);
            this.replyTo = null;
            if (this.replyGroup != null) {
                replyGroup.setVisibility(View.GONE);
                authorView.setText(null);
                messageView.setText(null);
            }
        } else if (post != null && comment.getPostId() == post.getId()) {
            Preferences.putObject(R.string.key_comment_reply, comment);
            this.replyTo = comment;
            if (this.replyGroup != null) {
                replyGroup.setVisibility(View.VISIBLE);
                authorView.setText(comment.getAuthorName());
                Spanned message = AppUtils.htmlToSpanned(Emoticons.replaceEmoticons(comment.getContent().trim()));
                messageView.setText(AppUtils.trimWhitespace(message, 0, message.length()));
            }
        } else {
            setReplyTarget(null);
        }
    }

    /**
     * When the app disallows guest comments and the user lacks a username or a login, it sends the
     * user to log in. Otherwise it asks for what is missing: with an email only the username, with
     * a username only the email, else both. A user with a username but no email, in an app that
     * allows guests, gets the email dialog. Nothing shows while inactive.
     */
    private void showCommentAuthDialog(boolean hasUsername, boolean loggedIn, boolean hasEmail) {
        if (isActive()) {
            if (App.isCommentingDisallowedAsGuest() && (!hasUsername || !loggedIn)) {
                showGuestLoginError();
            } else if (hasEmail) {
                InputDialogs.showUsernameInput(getActivity(), this);
            } else if (hasUsername) {
                InputDialogs.showEmailInput(getActivity(), this);
            } else {
                InputDialogs.showUsernameAndEmailInput(getActivity(), this);
            }
        }
    }
}
