/*
 * Brings the app's shared services up once per process, storing storage, listener and networking
 * objects into the application's GraphImpl and then starting the book engine, analytics, image
 * loading and the video storage directory. initializeApplication runs these steps in a fixed
 * order, and a static AtomicBoolean turns later calls into a logged no-op. The API client is built
 * from the request executor stored in the graph just before it, so the steps inside initNetworking
 * depend on their order.
 */
package com.prinorix.app;

import android.os.Environment;

import com.prinorix.R;
import com.prinorix.app.di.GraphImpl;
import com.prinorix.bookengine.BookManager;
import com.prinorix.device.DeviceInfo;
import com.prinorix.event.listener.AuthenticationEventListener;
import com.prinorix.manager.configuration.AppConfiguration;
import com.prinorix.manager.configuration.Network;
import com.prinorix.manager.messages.MessageManager;
import com.prinorix.network.ApiClientImpl;
import com.prinorix.network.RequestExecutor;
import com.prinorix.network.connection.ConnectivityMonitorImpl;
import com.prinorix.network.request.DefaultRequestProvider;
import com.prinorix.network.request.modifier.RequestModifierFactory;
import com.prinorix.storage.DatabaseHelper;
import com.prinorix.storage.DownloadsManagerImpl;
import com.prinorix.storage.LocalContentManagerImpl;
import com.prinorix.storage.ObjectStorage;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DIALService;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import java8.util.Optional;
import java8.util.stream.RefStreams;

import timber.log.Timber;

public class AppInitializer {

    private final App application;
    private final GraphImpl diGraph;

    public AppInitializer(final App application) {
        this.application = application;
        this.diGraph = application.getInternalGraph();
    }

    public void initializeApplication() {
        // The flag is set only after every step has returned, so if a step throws, the next call
        // runs all steps again from the start.
        if (APP_INITIALIZED.get()) {
            Timber.i("prevented attempt to initialize the app more than one time");
            return;
        }

        initConnectSdk();
        initStorage();
        initGlobalListeners();
        initNetworking();

        BookManager.init(application, "com.dmr.cocoro");
        App.graph().analyticsManager().init();
        App.graph().imageManager().init(application);
        initVideoFileUtils();

        APP_INITIALIZED.set(true);
        App.getInstance().markInitialization();
    }

    private void initVideoFileUtils() {
        // Reset first so that a failed lookup leaves null rather than an older path. The external
        // app directory wins only when media is mounted and the directory exists; otherwise the
        // internal files directory is used, and if that is null the field stays null.
        VideoFileUtils.sAppDir = null;
        final String state = Environment.getExternalStorageState();
        final File extDir = application.getExternalFilesDir(null);
        if (Environment.MEDIA_MOUNTED.equals(state) && extDir != null) {
            VideoFileUtils.sAppDir = extDir.getAbsolutePath();
        } else if (application.getFilesDir() != null) {
            VideoFileUtils.sAppDir = application.getFilesDir().getAbsolutePath();
        }
    }

    private void initConnectSdk() {
        DIALService.registerApp(application.getString(R.string.connect_sdk_app_name));
        DiscoveryManager.init(application);
    }

    private void initStorage() {
        // One DatabaseHelper backs both the downloads manager and the object storage behind the
        // local content manager.
        final DatabaseHelper dbHelper = new DatabaseHelper(application);
        application.getInternalGraph().setDownloadsManager(new DownloadsManagerImpl(application, dbHelper));
        final ObjectStorage objectStorage = new ObjectStorage(dbHelper);
        diGraph.setLocalContentManager(new LocalContentManagerImpl(objectStorage));
    }

    private void initNetworking() {
        // First initialize connectivity monitor
        final ConnectivityMonitorImpl connectivityMonitor = new ConnectivityMonitorImpl(application);
        // Started before it is stored, so anything reading connectivityMonitor() from the graph
        // gets a running monitor.
        connectivityMonitor.start();
        diGraph.setConnectivityMonitor(connectivityMonitor);

        // Then request executor
        final AppConfiguration appConfig = App.graph().configurationManager().getConfig();
        final Network networkConfig = appConfig.getNetwork();
        // A missing refresh interval becomes 0, and RequestExecutor receives it as the minutes
        // between cookie clears.
        final int minutesBetweenCookieClear = Optional.ofNullable(App.graph().configurationManager()
                .getConfig().getConfiguration().getRefreshInterval())
                .orElse(0);
        diGraph.setRequestExecutor(new RequestExecutor(
                application,
                networkConfig,
                minutesBetweenCookieClear
        ));
        // Reached through the graph, so this relies on setRequestExecutor just above having run.
        diGraph.requestExecutor().clearNetworkCache();

        // Then API client
        final ApiClientImpl apiClient = new ApiClientImpl(
                diGraph.requestExecutor(),
                new DefaultRequestProvider(appConfig.getConfiguration().getRequests()),
                new DeviceInfo(application)
        );
        // Every known modifier is registered before setApiClient, so the graph never exposes a
        // client without them.
        RefStreams.of(RequestModifierFactory.createKnownRequestModifiers())
                .forEach(apiClient::registerRequestModifier);
        diGraph.setApiClient(apiClient);
    }

    private void initGlobalListeners() {
        diGraph.addGlobalListener(new AuthenticationEventListener());
        diGraph.addGlobalListener(MessageManager.getInstance());
    }

    /**
     * Static, so the guard holds across AppInitializer instances within the process.
     */
    private static final AtomicBoolean APP_INITIALIZED = new AtomicBoolean();
}
