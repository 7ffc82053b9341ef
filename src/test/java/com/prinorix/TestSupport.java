package com.prinorix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prinorix.app.App;
import com.prinorix.app.AppInitializer;
import com.prinorix.stubserver.StubServer;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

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
}
