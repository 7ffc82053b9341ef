package com.prinorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.impl.WorkManagerImpl;

import com.prinorix.app.App;
import com.prinorix.app.AppInitializer;
import com.prinorix.manager.configuration.Row;
import com.prinorix.stubserver.StubServer;
import com.prinorix.ui.CODESMainActivity;
import com.prinorix.ui.SplashActivity;
import com.prinorix.ui.base.rows.BaseRowFragment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import timber.log.Timber;

/**
 * Starts the stand-in backend once per test run and waits for answers delivered on the main looper.
 */
public final class TestSupport {
    private static StubServer server;

    public static synchronized void startServer() throws java.io.IOException {
        try {
            if (server == null) server = StubServer.start(8089);
        } catch (BindException e) {
            // already started by the class loader of another Robolectric sandbox
        }
    }

    /**
     * Robolectric makes a new App for every test while static state stays, as if a new process
     * started: the once-per-process guard is reset so the test's App is initialized.
     */
    public static void resetInitialization() throws ReflectiveOperationException {
        Field guard = AppInitializer.class.getDeclaredField("APP_INITIALIZED");
        guard.setAccessible(true);
        ((AtomicBoolean) guard.get(null)).set(false);
        // the WorkManager of an earlier App goes too: the test's App makes its own on first use
        WorkManagerImpl.setDelegate(null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }

    public static App initializedApp() throws Exception {
        startServer();
        resetInitialization();
        App app = App.getInstance();
        new AppInitializer(app).initializeApplication();
        return app;
    }

    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer in time", result.get());
        return result.get();
    }

    /** Plants a tree that adds each message logged from now on to the list; uproot it when done. */
    public static Timber.Tree recordLogs(List<String> logs) {
        Timber.Tree tree = new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logs.add(message);
            }
        };
        Timber.plant(tree);
        return tree;
    }

    public static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the app from its launcher activity as Android would and returns the main screen it opens. */
    public static CODESMainActivity openApp(List<ActivityController<?>> controllers) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(App.getInstance().isInitialized());
        Intent next = null;
        for (int i = 0; i < 1500 && next == null; i++) {
            idle(1);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started nothing", next);
        assertEquals(CODESMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        ActivityController<CODESMainActivity> controller = Robolectric.buildActivity(CODESMainActivity.class, next).setup();
        controllers.add(controller);
        CODESMainActivity main = controller.get();
        idle(50);
        return main;
    }

    private static View row(FragmentManager manager, String title) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BaseRowFragment && fragment.getView() != null
                    && title.equals(((Row) fragment.requireArguments().getSerializable("param_row")).getTitle())) {
                return fragment.getView();
            }
            View view = row(fragment.getChildFragmentManager(), title);
            if (view != null) return view;
        }
        return null;
    }

    /** The view of the row fragment with this title, found among the main screen's fragments. */
    public static View row(CODESMainActivity main, String title) {
        View view = row(main.getSupportFragmentManager(), title);
        assertNotNull("no row " + title, view);
        return view;
    }
}
