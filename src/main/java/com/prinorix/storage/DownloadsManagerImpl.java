package com.prinorix.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prinorix.app.App;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.entity.Video;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Downloads one episode at a time into files/downloads; the downloads table records each one
 * (completed = 0 while loading).
 */
public class DownloadsManagerImpl implements DownloadsManager {
    private static final String TABLE = DatabaseHelper.TABLE_DOWNLOADS;

    private final DatabaseHelper dbHelper;
    private final File directory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "downloads");
        thread.setDaemon(true);
        return thread;
    });
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    public DownloadsManagerImpl(Context context, DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
        this.directory = new File(context.getFilesDir(), "downloads");
        // Downloads cut off by the end of the process are not resumed.
        for (String path : paths("completed = 0")) delete(path);
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE completed = 0");
    }

    @Override
    public void startEpisodeDownload(Video video) {
        if (video == null || TextUtils.isEmpty(video.getDownloadUrl())) {
            Timber.w("nothing to download for %s", video);
            return;
        }
        final String id = video.getId();
        if (isEpisodeDownloadedOrLoading(id)) return;
        final String url = video.getDownloadUrl();
        final File file = new File(directory, fileName(id, url));
        dbHelper.getWritableDatabase().execSQL("INSERT INTO " + TABLE
                        + " (id, json, url, path, completed, added) VALUES (?, ?, ?, ?, 0, ?)",
                new Object[]{id, CODESObjectTypeAdapterFactory.GSON.toJson(video), url, file.getAbsolutePath(),
                        System.currentTimeMillis()});
        loading.add(id);
        executor.execute(() -> download(id, url, file));
    }

    @Override
    public boolean isEpisodeDownloadedOrLoading(String id) {
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE id = ?", new String[]{id})) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public List<Video> getDownloadedEpisodes() {
        final List<Video> videos = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT json FROM " + TABLE + " WHERE completed = 1 ORDER BY added", null)) {
            while (cursor.moveToNext()) {
                CODESObject object = CODESObjectTypeAdapterFactory.GSON.fromJson(cursor.getString(0), CODESObject.class);
                if (object instanceof Video) videos.add((Video) object);
            }
        }
        return videos;
    }

    @Override
    public synchronized void removeDownload(Video video, Runnable onRemoved) {
        final String id = video.getId();
        loading.remove(id);
        for (String path : paths("id = ?", id)) delete(path);
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id = ?", new Object[]{id});
        if (onRemoved != null) mainHandler.post(onRemoved);
    }

    @Override
    public synchronized void removeAllDownloads() {
        loading.clear();
        for (String path : paths(null)) delete(path);
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE);
    }

    private void download(String id, String url, File file) {
        final File partFile = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("cannot create " + directory);
            connection = (HttpURLConnection) new URL(url).openConnection();
            final String token = App.getInstance() != null ? App.getInstance().getToken() : null;
            if (!TextUtils.isEmpty(token)) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partFile)) {
                byte[] buffer = new byte[16384];
                int read;
                while (loading.contains(id) && (read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            }
            finish(id, partFile, file);
        } catch (IOException e) {
            Timber.e(e, "download of %s failed", id);
            delete(partFile.getPath());
            synchronized (this) {
                if (loading.remove(id)) {
                    dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id = ?", new Object[]{id});
                }
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private synchronized void finish(String id, File partFile, File file) {
        if (!loading.remove(id)) {
            delete(partFile.getPath());
            return;
        }
        if (!partFile.renameTo(file)) {
            delete(partFile.getPath());
            dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id = ?", new Object[]{id});
            Timber.e("could not move the download of %s", id);
            return;
        }
        dbHelper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET completed = 1 WHERE id = ?", new Object[]{id});
        Timber.i("downloaded %s to %s", id, file);
        EventBus.getDefault().post(new DownloadCompletedEvent(id, file.getAbsolutePath()));
    }

    private List<String> paths(String where, String... args) {
        final List<String> paths = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT path FROM " + TABLE
                + (where != null ? " WHERE " + where : ""), args.length > 0 ? args : null)) {
            while (cursor.moveToNext()) paths.add(cursor.getString(0));
        }
        return paths;
    }

    private static void delete(String path) {
        final File file = new File(path);
        if (file.exists() && !file.delete()) Timber.w("could not delete %s", path);
        final File part = new File(path + ".part");
        if (part.exists() && !part.delete()) Timber.w("could not delete %s", part);
    }

    private static String fileName(String id, String url) {
        final String segment = Uri.parse(url).getLastPathSegment();
        final int dot = segment != null ? segment.lastIndexOf('.') : -1;
        return id.replaceAll("[^A-Za-z0-9._-]", "_") + (dot >= 0 ? segment.substring(dot) : "");
    }
}
