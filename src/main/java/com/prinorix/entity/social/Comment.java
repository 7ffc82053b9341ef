package com.prinorix.entity.social;

import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.ObjectType;
import com.prinorix.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A user comment. "date" is the creation time in epoch seconds; "permissions" holds the
 * {@link com.prinorix.app.Common.PostPermissions} codes the user has on it.
 */
public class Comment extends CODESContentObject {
    private String text;
    private UserInfo userInfo;
    private long date;
    private boolean enabled = true;
    private List<String> permissions;

    @Override
    public ObjectType getType() {
        return ObjectType.COMMENT;
    }

    public String getBody() {
        return text;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public long getDateInMillis() {
        return TimeUnit.SECONDS.toMillis(date);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getPermissionsList() {
        return permissions != null ? permissions : new ArrayList<>();
    }
}
