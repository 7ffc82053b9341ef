package com.prinorix;

import com.prinorix.manager.routing.RoutingManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests that open the app's screens: each starts as a new process would, with the
 * stand-in server up and no routes left, and the screens it opened are destroyed after it.
 */
public abstract class AppTestCase {
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startAsNewProcess() throws Exception {
        TestSupport.startServer();
        TestSupport.resetInitialization();
        RoutingManager.clearStack();
    }

    @After
    public void closeApp() {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        controllers.clear();
    }
}
