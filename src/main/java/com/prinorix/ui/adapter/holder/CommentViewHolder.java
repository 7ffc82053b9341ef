/*
 * Binds a Comment into a list row with the author's avatar, a link-aware body and a relative time,
 * and handles the delete and report actions. update fills the views and wires the avatar and
 * more-button listeners, passing this holder to the more dialog. onClickDelete and onClickReport
 * each send one API request. On success they update analytics and disable the row in place instead
 * of removing it. Both show progress before the request and hide it in a finally block, so the
 * spinner clears whether the call succeeds or fails.
 */
package com.prinorix.ui.adapter.holder;

import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.Common;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.social.Comment;
import com.prinorix.event.UpdatedCommentsCountEvent;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Row;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.StringUtils;
import com.prinorix.utils.TimeUtils;

import java8.util.Optional;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CommentViewHolder extends BaseSocialItemViewHolder {

    private ImageView avatarView;
    private TextView bodyView;
    private TextView dateView;

    /**
     * The holder type is set on the arguments before they reach the base constructor. The body
     * gets margins on left, top and right but none at the bottom, so the date sits directly under
     * it.
     */
    public CommentViewHolder(Arguments arguments) {
        super(arguments.setType(HolderType.COMMENT));

        avatarView = itemView.findViewById(R.id.userImageView);
        bodyView = itemView.findViewById(R.id.bodyView);
        dateView = itemView.findViewById(R.id.dateView);

        CODESViewUtils.setMargins(bodyView, edgeMarginPx, edgeMarginPx, edgeMarginPx, 0);
        CODESViewUtils.setMargins(dateView, edgeMarginPx);
    }

    @Override
    public void update(int position, CODESContentObject data, Row row) {
        super.update(position, data, row);

        // Other data keeps only what the base update set. This includes any listeners left over
        // from an earlier comment bound to this recycled holder.
        if (!(data instanceof Comment)) {
            return;
        }

        final Comment comment = (Comment) data;

        enableItem(comment.isEnabled());

        // Both branches reset the avatar image and its listener. Without the else, a recycled row
        // with no user info would keep the previous comment's picture and route to its author.
        if (comment.getUserInfo() != null) {
            imageManager.displayImageWithPlaceholder(comment.getUserInfo().getAvatar(),
                    avatarView, R.drawable.profile_placeholder);

            avatarView.setOnClickListener(v -> RoutingManager.route(comment.getUserInfo()));
            CODESViewUtils.applyPressedEffect(avatarView);
        } else {
            imageManager.displayImageWithPlaceholder(null, avatarView, R.drawable.profile_placeholder);
            avatarView.setOnClickListener(null);
        }

        bodyView.setText(StringUtils.makeSpannable(comment.getBody(), this, postStatusAttributeColor));
        // The movement method is what lets spans inside the body react to taps.
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());

        dateView.setText(TimeUtils.formatAsTimeAgo(comment.getDateInMillis()));

        socialMoreView.setOnClickListener(
                v -> DialogUtils.showMoreDialog(itemView.getContext(), comment, Optional.ofNullable(this))
        );
        CODESViewUtils.applyPressedEffect(socialMoreView);

        // The base class gates the more button against this comment's permissions for report,
        // delete and edit.
        checkPermissions(socialMoreView, comment.getPermissionsList(),
                Common.PostPermissions.REPORT, Common.PostPermissions.DELETE, Common.PostPermissions.EDIT);
    }

    @Override
    public <T extends Comment> void onClickDelete(T comment) {
        Timber.d("onDelete");
        showProgress();

        // The request is keyed by the parent id and the comment's own id. response.getData() is
        // called only so that a failed request throws DataRequestException and skips the success
        // steps.
        App.graph().apiClient().deleteComment(comment.getParentId(), comment.getPrimaryId(), response -> {
            try {
                response.getData();

                App.graph().analyticsManager().logEvent(R.string.event_social_comment_deleted);
                // Deleting also withdraws the comment gamification points from the user.
                App.graph().analyticsManager().removePoints(itemView.getContext(),
                        ConfigurationManager.Gamification.COMMENT);

                // Subscribers get the parent id with false, so anything showing that parent's
                // comment count can react.
                EventBus.getDefault().post(new UpdatedCommentsCountEvent(comment.getParentId(), false));

                disableItem(comment);
            } catch (DataRequestException e) {
                Timber.e(e);
                DialogUtils.showShortToast(itemView.getContext(), R.string.comment_delete_failed);
            } finally {
                hideProgress();
            }
        });
    }

    @Override
    public <T extends Comment> void onClickReport(T comment) {
        showProgress();

        // Follows the same request pattern as delete, but awards nothing back and posts no count
        // event; the row is only disabled locally.
        App.graph().apiClient().reportComment(comment.getParentId(),comment.getPrimaryId(), response -> {
            try {
                response.getData();

                App.graph().analyticsManager().logEvent(R.string.event_social_comment_reported);

                disableItem(comment);
            } catch (DataRequestException e) {
                Timber.e(e);
                DialogUtils.showShortToast(itemView.getContext(), R.string.comment_report_failed);
            } finally {
                hideProgress();
            }
        });
    }
}
