/*
 * Tracks downloads in two places: the downloads table, whose row lives from start to removal with
 * completed 0 until the file is done, and an in-memory loading set of ids whose DownloadFileAsync
 * has not yet been handled. startEpisodeDownload inserts the row and adds the id to the set.
 * finish runs when the task reports, takes the id out of the set, and then either marks the row
 * complete or deletes it. Removal clears the set entry first, so a task that finishes afterwards
 * finds no entry and deletes its own file. removeDownload, removeAllDownloads and finish share the
 * instance lock.
 */
package com.prinorix.storage;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.prinorix.R;
import com.prinorix.entity.CODESObject;
import com.prinorix.entity.CODESObjectTypeAdapterFactory;
import com.prinorix.entity.Video;
import com.prinorix.event.ContentChangedEvent;
import com.prinorix.ui.utils.StorageManager;
import com.prinorix.ui.utils.adapter.DownloadFileAsync;
import com.prinorix.utils.DialogUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import java8.util.function.BiConsumer;

import timber.log.Timber;

/**
 * Downloads episodes through DownloadFileAsync into the "video" cache folder; the downloads table
 * records each one (completed = 0 while loading). A download that is removed or fails is posted
 * as a removed ContentChangedEvent.
 */
public class DownloadsManagerImpl implements DownloadsManager {
    private static final String TABLE = DatabaseHelper.TABLE_DOWNLOADS;

    private final Context context;
    private final DatabaseHelper dbHelper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent set, because its members are added, removed and checked from both the download
     * callbacks and the public methods. Membership, not the table, tells finish whether the
     * download is still wanted.
     */
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    public DownloadsManagerImpl(Context context, DatabaseHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
        // Downloads cut off by the end of the process are not resumed.
        for (String path : paths("completed = 0")) delete(path);
        // The rows are deleted only after their files, since paths reads the file paths from these
        // same rows.
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE completed = 0");
    }

    @Override
    public boolean startEpisodeDownload(Video video) {
        // Passes a progress callback that does nothing; everything else is the same.
        return startEpisodeDownload(video, (done, total) -> {
        });
    }

    @Override
    public boolean startEpisodeDownload(Video video, BiConsumer<Integer, Integer> progress) {
        // A null video or an empty URL is refused before anything is written, so no row or file is
        // made.
        if (video == null || TextUtils.isEmpty(video.getDownloadUrl())) {
            Timber.w("nothing to download for %s", video);
            DialogUtils.showLongToast(context, R.string.download_not_available);
            return false;
        }
        final String id = video.getId();
        // A known id is not started again. Only a completed row re-posts DownloadCompletedEvent
        // with its path; a loading one posts nothing but still returns true.
        if (isEpisodeDownloadedOrLoading(id)) {
            for (String path : paths("id = ? AND completed = 1", id)) EventBus.getDefault().post(new DownloadCompletedEvent(id, path));
            return true;
        }
        final String url = video.getDownloadUrl();
        // An id of ab/12 with a URL ending in clip.mp4 gives ab_12.mp4 in the video cache folder.
        final File file = new File(StorageManager.getIndividualCacheDirectory("video"), fileName(id, url));
        // The row is written before the task starts, so isEpisodeDownloadedOrLoading is true at
        // once and a second start launches no second task. The stored JSON lets
        // getDownloadedEpisodes rebuild the Video.
        dbHelper.getWritableDatabase().execSQL("INSERT INTO " + TABLE
                        + " (id, json, url, path, completed, added) VALUES (?, ?, ?, ?, 0, ?)",
                new Object[]{id, CODESObjectTypeAdapterFactory.GSON.toJson(video), url, file.getAbsolutePath(),
                        System.currentTimeMillis()});
        loading.add(id);
        new DownloadFileAsync(new DownloadFileAsync.DownloadFileAsyncListner() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(Integer... values) {
                // Reads two values from each update, so the task must publish the bytes done and
                // the total together.
                progress.accept(values[0], values[1]);
            }

            @Override
            public void onStartDownload(int totalFileSize) {
                Timber.d("downloading %s: %d bytes", id, totalFileSize);
            }

            @Override
            public void onPostExecute(String message) {
                // The message is the task's result: a file path on success, one of its failure
                // constants, or null.
                finish(video, message);
            }
        }).execute(url, file.getName());
        return true;
    }

    @Override
    public boolean isEpisodeDownloadedOrLoading(String id) {
        // Any row counts, completed or not, so a download still loading also returns true.
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE id = ?", new String[]{id})) {
            return cursor.moveToFirst();
        }
    }

    @Override
    public List<Video> getDownloadedEpisodes() {
        final List<Video> videos = new ArrayList<>();
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT json, completed, path FROM " + TABLE + " ORDER BY added", null)) {
            while (cursor.moveToNext()) {
                CODESObject object = CODESObjectTypeAdapterFactory.GSON.fromJson(cursor.getString(0), CODESObject.class);
                // Rows whose JSON does not decode to a Video are skipped.
                if (!(object instanceof Video)) continue;
                // Only completed rows get their local path as the video URL; loading ones keep the
                // URL stored with them.
                if (cursor.getInt(1) == 1) ((Video) object).setVideoUrl(cursor.getString(2));
                videos.add((Video) object);
            }
        }
        return videos;
    }

    @Override
    public synchronized void removeDownload(Video video, Runnable onRemoved) {
        final String id = video.getId();
        // Removing the id from the set first means a task still running will delete its file when
        // it finishes instead of marking a row.
        loading.remove(id);
        // delete also removes any file with the same name in the videotemp cache folder.
        for (String path : paths("id = ?", id)) delete(path);
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id = ?", new Object[]{id});
        EventBus.getDefault().post(new ContentChangedEvent(false, video));
        // Posted to the main looper, so onRemoved runs after this method returns, even when this
        // method is called on the main thread.
        if (onRemoved != null) mainHandler.post(onRemoved);
    }

    @Override
    public synchronized void removeAllDownloads() {
        // Unlike removeDownload, this posts no ContentChangedEvent for the cleared downloads.
        loading.clear();
        for (String path : paths(null)) delete(path);
        dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE);
    }

    private synchronized void finish(Video video, String result) {
        final String id = video.getId();
        // remove returns false when the download was removed in the meantime. The finished file is
        // then deleted and no event is posted.
        if (!loading.remove(id)) {
            if (result != null && new File(result).exists()) delete(result);
            return;
        }
        // null and the two failure constants count as failure; any other string is taken as the
        // finished file's path.
        if (result == null || DownloadFileAsync.DOWNLOAD_NOT_AVAIL_SPACE.equals(result)
                || DownloadFileAsync.DOWNLOAD_NOT_AVAIL_DOWNLOAD.equals(result)) {
            Timber.e("download of %s failed: %s", id, result);
            dbHelper.getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id = ?", new Object[]{id});
            // null maps to the general failure text, the space constant to no space, and the other
            // constant to not available.
            DialogUtils.showLongToast(context, result == null ? R.string.download_failed
                    : result.equals(DownloadFileAsync.DOWNLOAD_NOT_AVAIL_SPACE) ? R.string.download_no_space : R.string.download_not_available);
            EventBus.getDefault().post(new ContentChangedEvent(false, video));
            return;
        }
        // Replaces the stored path with the path the task reported.
        dbHelper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET completed = 1, path = ? WHERE id = ?",
                new Object[]{result, id});
        Timber.i("downloaded %s to %s", id, result);
        EventBus.getDefault().post(new DownloadCompletedEvent(id, result));
    }

    private List<String> paths(String where, String... args) {
        final List<String> paths = new ArrayList<>();
        // where is inserted as SQL and args bind its ? marks. A null where selects every row, and
        // no args passes null to rawQuery.
        try (Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT path FROM " + TABLE
                + (where != null ? " WHERE " + where : ""), args.length > 0 ? args : null)) {
            while (cursor.moveToNext()) paths.add(cursor.getString(0));
        }
        return paths;
    }

    private static void delete(String path) {
        final File file = new File(path);
        if (file.exists() && !file.delete()) Timber.w("could not delete %s", path);
        // The temp copy shares the final file's name but lives in the videotemp cache folder.
        final File temp = new File(StorageManager.getIndividualCacheDirectory("videotemp"), file.getName());
        if (temp.exists() && !temp.delete()) Timber.w("could not delete %s", temp);
    }

    private static String fileName(String id, String url) {
        final String segment = Uri.parse(url).getLastPathSegment();
        final int dot = segment != null ? segment.lastIndexOf('.') : -1;
        // Characters other than letters, digits, dot, underscore and dash become underscores. The
        // extension is the text from the last dot of the URL's last path segment, or nothing when
        // there is no dot or no segment.
        return id.replaceAll("[^A-Za-z0-9._-]", "_") + (dot >= 0 ? segment.substring(dot) : "");
    }
}
