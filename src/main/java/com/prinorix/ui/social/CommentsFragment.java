/*
 * Comments screen for one post. newInstance serializes the Post into arguments, and onCreate
 * restores it or leaves through the back stack when it is missing. onCreate also writes the post
 * id as "id" into every parameterized row of the "comments" section, so those rows load that
 * post's comments. onViewCreated styles the input bar from textColor, rate-limits pull-to-refresh,
 * and routes both the submit view and the keyboard send action to submit. submit posts through the
 * API client, and onNewCommentResult clears the input, logs analytics and points, and broadcasts
 * events so other screens can update.
 */
package com.prinorix.ui.social;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.social.Comment;
import com.prinorix.entity.social.Post;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.event.UpdatedCommentsCountEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.network.ContentResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.ui.base.pager.BasePagerSectionFragment;
import com.prinorix.ui.base.pager.CODESPageFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.DrawableUtils;
import com.prinorix.utils.Utils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CommentsFragment extends BasePagerSectionFragment {

    private static final String KEY_POST = "post";

    private Post post;
    private View submitView;
    private EditText commentEditText;

    /**
     * Time of the last accepted refresh; starting at 0 means the first pull is always accepted.
     */
    private long lastPullToRefreshTime = 0;

    private SwipyRefreshLayout swipyRefreshLayout;

    private View commentBar, commentDivider;

    public static CommentsFragment newInstance(Post post) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_POST, post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            post = (Post) arguments.getSerializable(KEY_POST);
        }

        if (post == null) {
            Timber.w("Can't open comments screen because post is empty");
            popBackStackSafely();
            // Returning stops section setup, which would otherwise dereference the null post.
            return;
        }

        ConfigurationManager.getSection("comments").ifPresent(section -> {
            this.section = section;
            title = section.getTitle();
            if (post.getPrimaryId() != null && this.section.getItems() != null) {
                for (Row row : this.section.getItems()) {
                    // Rows without a parameters map are skipped and receive no id.
                    if (row.getParameters() != null) {
                        row.getParameters().put("id", post.getPrimaryId());
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateToolBar(view);
        setUpContent();

        // The spinner is tinted with the app color only when the text color is dark.
        if (progressBar != null && Utils.isDark(textColor)) {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(appColor, PorterDuff.Mode.MULTIPLY);
        }

        commentBar = view.findViewById(R.id.commentBar);
        commentEditText = view.findViewById(R.id.commentEditText);
        submitView = view.findViewById(R.id.commentSubmitView);
        commentDivider = view.findViewById(R.id.commentBarDivider);
        swipyRefreshLayout = view.findViewById(R.id.swipyRefreshLayout);
        swipyRefreshLayout.setOnRefreshListener(direction -> {
            // A pull within PULL_TO_REFRESH_INTERVAL milliseconds of the last accepted one is
            // ignored, so repeated pulls cannot flood reloads.
            if (lastPullToRefreshTime < System.currentTimeMillis() - CODESPageFragment.PULL_TO_REFRESH_INTERVAL) {
                lastPullToRefreshTime = System.currentTimeMillis();
                setUpContent(true);
            }
            // The refresh indicator is cleared whether or not the pull triggered a reload.
            swipyRefreshLayout.setRefreshing(false);
        });

        // Bar height is the dimension minus 2 px plus the edge margin: with 48 px and a 16 px
        // margin it is 62 px. Half of that, 31 px, rounds the ends fully.
        final float editTextBarHeight = getResources().getDimension(R.dimen.comment_bar_height) - 2 + edgeMarginPx;
        final float editTextBarCornerRadius = (float) (editTextBarHeight * 0.5);
        // A 25% alpha version of the text color serves as both the input border and the divider
        // color.
        final int color = Utils.adjustAlpha(textColor, 0.25f);

        // The bar contrasts with the text: white behind dark text, black behind light text.
        commentBar.setBackgroundColor(Utils.isDark(textColor) ? Color.WHITE : Color.BLACK);
        commentEditText.setBackground(DrawableUtils.getRoundDrawable(Utils.adjustAlpha(textColor, 0.1f),
                (int) (editTextBarCornerRadius),
                Utils.convertDpToPixels(1f),
                color));
        Utils.applyFont(commentEditText, fontManager.getSecondaryFont(), textColor);
        commentEditText.setHintTextColor(Utils.adjustAlpha(textColor, .5f));
        commentDivider.setBackgroundColor(color);

        commentEditText.getLayoutParams().height = (int) editTextBarHeight;
        CODESViewUtils.setMarginEnd(submitView, edgeMarginPx);
        CODESViewUtils.setMargins(commentEditText, edgeMarginPx);

        submitView.setOnClickListener(v -> submit());
        commentEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the send action is consumed; other actions return false and keep their default
            // behavior.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEND:
                    submit();
                    return true;
            }
            return false;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void submit() {
        String text = commentEditText.getText().toString();
        // Only zero-length text is ignored, so whitespace-only input is still sent.
        if (!TextUtils.isEmpty(text)) {
            showProgress();
            hideKeyboard();
            App.graph().apiClient().addComment(text, post, this::onNewCommentResult);
        }
    }

    private void onNewCommentResult(ContentResponseContainer<Comment> response) {
        try {
            List<Comment> result = response.getData().getObjects();
            Timber.d("Comment added");
            // The input is cleared and points are awarded once the response data is read, even if
            // it holds no comment.
            commentEditText.setText("");
            App.graph().analyticsManager().logEvent(R.string.event_comment_posted);
            App.graph().analyticsManager().addPoints(getActivity(), ConfigurationManager.Gamification.COMMENT);
            // Events are posted only when the server returned a comment; the first one is
            // broadcast, and the post's comment count is incremented.
            if (!result.isEmpty()) {
                Comment comment = result.get(0);
                EventBus.getDefault().post(new ContentChangedEvent(true, comment));
                EventBus.getDefault().post(new UpdatedCommentsCountEvent(post.getPrimaryId(), true));
            }
        } catch (DataRequestException e) {
            e.printStackTrace();
            // On failure the typed text is kept so the user can retry.
            DialogUtils.showShortToast(getContext(), R.string.comment_failed);
        } finally {
            // Progress is hidden on both the success and failure paths.
            hideProgress();
        }
    }
}
