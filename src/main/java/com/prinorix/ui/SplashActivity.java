package com.prinorix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.app.AppInitializer;
import com.prinorix.event.InitialConfigurationLoadedEvent;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.content.InitialConfigurationContent;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.web.RequestHelper;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * The launcher screen: initializes the app, loads the initial configuration (the user and the
 * messages) from the backend, then opens the main screen with the launch link as its first route.
 */
public class SplashActivity extends BaseAppCompatActivity {

    /**
     * Starts the app over from the splash screen, closing the screens of the task.
     *
     * @return true when the splash screen was started.
     */
    public static boolean startSplashActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        Timber.d("startSplashActivity from %s", activity.getClass().getSimpleName());
        activity.startActivity(new Intent(activity, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        App app = App.getInstance();
        new AppInitializer(app).initializeApplication();
        app.appWasOpened = true;
        if (RequestHelper.isOnline()) {
            App.graph().apiClient().loadInitialConfiguration(this::onInitialConfigurationLoaded);
        } else {
            startMainActivity();
        }
    }

    private void onInitialConfigurationLoaded(ResponseContainer<InitialConfigurationContent> container) {
        InitialConfigurationContent content = null;
        try {
            content = container.getData();
        } catch (DataRequestException e) {
            Timber.e(e, "initial configuration not loaded");
        }
        EventBus.getDefault().post(new InitialConfigurationLoadedEvent(content));
        startMainActivity();
    }

    private void startMainActivity() {
        if (isFinishing()) {
            return;
        }
        // A link the app was opened with (e.g. nav://noredirect from a notification) is the first route.
        Uri link = getIntent().getData();
        if (link != null) {
            RoutingManager.addRoute(link);
        }
        startActivity(new Intent(this, CODESMainActivity.class));
        finish();
    }
}
