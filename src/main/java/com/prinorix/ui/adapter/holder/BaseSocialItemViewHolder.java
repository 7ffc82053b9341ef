package com.prinorix.ui.adapter.holder;

import android.graphics.Color;
import android.view.View;

import com.prinorix.app.Common;
import com.prinorix.entity.social.Comment;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.utils.DialogUtils;
import com.prinorix.utils.StringUtils;

import java.util.List;

/**
 * Base of the social rows (posts, comments): the "more" button with the actions the user's
 * permissions allow, clickable #hashtags, @mentions and links, an item progress indicator and
 * the disabled look of a removed or reported item.
 */
public abstract class BaseSocialItemViewHolder extends BaseItemViewHolder
        implements StringUtils.OnSpanClickListener, DialogUtils.OnMoreDialogListener {
    private static final float DISABLED_ALPHA = 0.4f;

    protected int postStatusAttributeColor;
    protected View socialMoreView;
    private final View socialProgressView;

    BaseSocialItemViewHolder(Arguments arguments) {
        super(arguments);
        postStatusAttributeColor = ConfigurationManager.getTheme().map(Theme::getAppColor).orElse(Color.CYAN);
        socialMoreView = itemView.findViewById(com.prinorix.R.id.socialMoreView);
        socialProgressView = itemView.findViewById(com.prinorix.R.id.socialProgressBar);
    }

    protected void enableItem(boolean enabled) {
        itemView.setAlpha(enabled ? 1f : DISABLED_ALPHA);
        itemView.setEnabled(enabled);
        if (socialMoreView != null) {
            socialMoreView.setEnabled(enabled);
        }
    }

    protected <T extends Comment> void disableItem(T comment) {
        comment.setEnabled(false);
        enableItem(false);
    }

    /**
     * Shows the view only when the permissions hold one of the wanted ones.
     */
    protected void checkPermissions(View view, List<String> permissions, Common.PostPermissions... wanted) {
        boolean allowed = false;
        for (Common.PostPermissions permission : wanted) {
            allowed |= permissions != null && permissions.contains(permission.getValue());
        }
        view.setVisibility(allowed ? View.VISIBLE : View.GONE);
    }

    protected void showProgress() {
        if (socialProgressView != null) {
            socialProgressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (socialProgressView != null) {
            socialProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSpanClick(String link) {
        RoutingManager.route(link);
    }
}
