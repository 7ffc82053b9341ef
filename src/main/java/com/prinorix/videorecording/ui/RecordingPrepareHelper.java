/*
 * Both entry points go through prepare, which stores the request in pending and
 * pendingRecordObject and then either proceeds at once or asks for the permissions. The activity
 * must forward onRequestPermissionsResult so that the stored request can resume. A rendition first
 * fetches its source object from the API client, then starts the download and waits for the
 * activity to forward the matching DownloadCompletedEvent. After onDestroy clears the activity,
 * prepare calls, permission results and completed downloads are ignored.
 */
package com.prinorix.videorecording.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.entity.CODESContentObject;
import com.prinorix.entity.Video;
import com.prinorix.manager.routing.custom.RecordObject;
import com.prinorix.network.ResponseContainer;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.storage.DownloadCompletedEvent;
import com.prinorix.videorecording.trim.TransparentProgressDialog;

import timber.log.Timber;

/**
 * Gets the camera and microphone permissions a recording needs, then asks the activity to open the
 * recording screen, or downloads a rendition's source video while a progress dialog shows and then
 * asks it to open the rendition screen.
 */
public class RecordingPrepareHelper {

    private static final int REQUEST_PERMISSIONS = 4101;
    /**
     * Both permissions must be granted; hasPermissions returns false if either one is missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public interface RecordingPrepareActivity {
        void openRecordScreen();

        void openRenditionScreen(RecordObject recordObject);
    }

    private Activity activity;
    /**
     * True only between prepare and its outcome, so a permission result this helper did not ask
     * for is ignored.
     */
    private boolean pending;
    private RecordObject pendingRecordObject;
    /**
     * The record whose source video is downloading; onDownloadComplete matches events against its
     * video id.
     */
    private RecordObject downloading;
    private TransparentProgressDialog dialog;

    /**
     * The intersection bound makes callers pass an Activity that also implements
     * RecordingPrepareActivity, which the later casts rely on.
     */
    public <T extends Activity & RecordingPrepareActivity> RecordingPrepareHelper(T activity) {
        this.activity = activity;
    }

    public void prepareRecording() {
        prepare(null);
    }

    public void prepareRendition(RecordObject recordObject) {
        prepare(recordObject);
    }

    private void prepare(RecordObject recordObject) {
        if (activity == null) {
            return;
        }
        pending = true;
        // A new request replaces any earlier pending one; null stands for a plain recording.
        pendingRecordObject = recordObject;
        if (hasPermissions()) {
            openPending();
        } else {
            // The answer arrives in the activity's onRequestPermissionsResult, which must pass it
            // to this helper.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || !pending) {
            return;
        }
        if (hasPermissions()) {
            openPending();
        } else {
            Timber.w("recording permissions denied");
            // A denial drops the request; a new prepare call asks again.
            pending = false;
        }
    }

    public void onDownloadComplete(DownloadCompletedEvent event) {
        Timber.d("onDownloadComplete %s", event.getId());
        RecordObject recordObject = downloading;
        // Events for other downloads, and any event after onDestroy, are ignored.
        if (activity == null || recordObject == null || !recordObject.getVideoId().equals(event.getId())) {
            return;
        }
        // Cleared before the screen opens, so a repeated event for the same id does nothing.
        downloading = null;
        dialog.dismiss();
        // The downloaded file path is set on the record before the rendition screen receives it.
        recordObject.setPath(event.getPath());
        ((RecordingPrepareActivity) activity).openRenditionScreen(recordObject);
    }

    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        activity = null;
        pending = false;
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void openPending() {
        // Cleared first, so a later permission result cannot open the screen a second time.
        pending = false;
        RecordingPrepareActivity screen = (RecordingPrepareActivity) activity;
        if (pendingRecordObject != null) {
            download(pendingRecordObject);
        } else {
            screen.openRecordScreen();
        }
    }

    private void download(RecordObject recordObject) {
        App.graph().apiClient().getObject(recordObject.getVideoId(), (ResponseContainer<CODESContentObject> container) -> {
            Video source;
            try {
                // getData throws when the request failed; then no dialog is shown and nothing is
                // opened.
                source = (Video) container.getData();
            } catch (DataRequestException e) {
                Timber.e(e, "source %s not loaded", recordObject.getVideoId());
                return;
            }
            // The activity may have been destroyed while the request was running.
            if (activity == null) {
                return;
            }
            // Set before the download starts, so onDownloadComplete can match the finished event.
            downloading = recordObject;
            dialog = new TransparentProgressDialog(activity);
            dialog.setMessage(R.string.rendition_download);
            dialog.show();
            App.graph().downloadsManager().startEpisodeDownload(source, (done, total) -> {
                // Each progress call sets both the maximum and the value, e.g. done 3 of total 10
                // fills the bar three tenths.
                dialog.setMax(total);
                dialog.setProgress(done);
            });
        });
    }
}
