/*
 * Reacts to EventBus events to keep login state in step with the server. Login and registration
 * both go through handleUserAuthentication, which stores the token, publishes the user info to
 * UserInfoLiveData and the App, saves the password and sets the analytics user id; they differ
 * only in the analytics event they log. When the initial configuration loads, user info sent by
 * the server is applied, with device authentication also storing its token. If the server sends no
 * user info, any existing session is logged out and the user info is cleared.
 */
package com.prinorix.event.listener;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.UserInfo;
import com.prinorix.event.InitialConfigurationLoadedEvent;
import com.prinorix.event.UserAuthenticatedEvent;
import com.prinorix.event.UserRegisteredEvent;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.network.content.InitialConfigurationContent;
import com.prinorix.utils.SharedPreffUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthenticationEventListener {

    /**
     * POSTING delivers on the thread that posted the event, so this work runs synchronously with
     * the post.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserAuthenticated(UserAuthenticatedEvent event) {
        handleUserAuthentication(event.getUserInfo(), event.getUsername(), event.getPassword());
        App.graph().analyticsManager().logEventWithUserState(R.string.event_login_successful);

        MessageManager.getInstance().markSessionStart();

    }

    private void handleUserAuthentication(UserInfo userInfo, String userName, String pass) {
        App app = App.getInstance();

        app.setToken( userInfo.getAuthToken(), userInfo.getExpires() );
        UserInfoLiveData.updateUserInfo(userInfo);
        app.updateUserInfo();
        SharedPreffUtils.setUserPassword(pass);
        App.graph().analyticsManager().setUserId(userName);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserRegistered(UserRegisteredEvent event) {
        handleUserAuthentication(event.getUserInfo(), event.getUsername(), event.getPassword());
        App.graph().analyticsManager().logEvent(R.string.event_registration_successful);
    }

    /**
     * With no thread mode given, EventBus uses POSTING here too.
     */
    @Subscribe
    public void onInitialConfigurationLoaded(InitialConfigurationLoadedEvent event) {
        // Runs before the null check, so the session start is marked even when no configuration
        // arrived.
        MessageManager.getInstance().markSessionStart();

        InitialConfigurationContent configuration = event.getConfiguration();
        if (configuration == null) {
            return;
        }

        configuration.getUserInfo().ifPresentOrElse(userInfo -> {
            if (ConfigurationManager.isDeviceAuthentication()) {
                App app = App.getInstance();
                app.setToken( userInfo.getAuthToken(), userInfo.getExpires() );
                // Device authentication has no user password, so the fixed text "device" is stored
                // in its place.
                SharedPreffUtils.setUserPassword("device");


            }
            UserInfoLiveData.updateUserInfo(userInfo);
            App.getInstance().updateUserInfo();
        }, () -> {
            // Logs out only if a login or stored token exists; either way, the user info is reset
            // to null.
            if (UserInfoLiveData.isLoggedIn() || App.getInstance().getToken() != null) {
                App.getInstance().logout();

            }
            UserInfoLiveData.updateUserInfo(null);
        });
    }
}
